/*
 * Hosts the three main tabs inside one Scaffold: a header whose title follows the current route, a
 * floating bottom tab bar with an animated selection pill, and a NavHost that swaps the screens
 * with directional slides. A single NavController is created here and shared by the header avatar,
 * the tab bar, the NavHost and the settings screen. Every tab switch in this file goes through
 * that controller with the same back-stack options. The current back-stack entry drives the visual
 * state: header title, selected tab, pill position, icon scale and color. The one
 * DashboardViewModel passed in supplies the avatar's username and is handed to each of the three
 * screens.
 */
package com.caltatix.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.caltatix.app.R
import com.caltatix.app.ui.components.BoringAvatar
import com.caltatix.app.ui.theme.LocalLobeTokens
import com.caltatix.app.ui.theme.glassSurface
import com.caltatix.app.ui.theme.InstrumentSerif
import com.caltatix.app.ui.theme.pressScale
import com.caltatix.app.ui.theme.Typography
import com.caltatix.app.ui.viewmodel.DashboardViewModel

/**
 * Entry composable for the tabbed area. Callers provide the view model shared by all tabs and an
 * optional modifier, which is applied to the Scaffold only and not to the screens inside it.
 */
@Composable
fun MainScreenContainer(
    viewModel: DashboardViewModel,
    modifier: Modifier = Modifier
) {
    // Created and remembered here, so the back stack lives as long as this composable stays in
    // composition. Callers never see the controller; only the settings screen below receives it.
    val navController = rememberNavController()
    // Observing the entry as state makes every reader of currentDestination recompose after each
    // navigation. Before the graph has its first entry the value is null, so the route comparisons
    // below see null.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    // Collected as state so the header avatar redraws when the name changes.
    val username by viewModel.username.collectAsState()
    val tokens = LocalLobeTokens.current

    // This order sets the tabs from left to right, the pill's index and the divisor for each tab's
    // width. The transition lists in the NavHost repeat the same order as literal strings.
    val screens = listOf(
        Screen.Dashboard,
        Screen.Analytics,
        Screen.Settings
    )

    // contentWindowInsets is zeroed at the end of this call, so innerPadding reflects only the
    // measured top and bottom bars. Those bars already carry their own status-bar and
    // navigation-bar padding. The screens receive that padding and draw full size behind the
    // translucent bars.
    Scaffold(
        modifier = modifier,
        topBar = {
            // Vertical gradient behind the header row so content scrolling under it fades out.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                MaterialTheme.colorScheme.background,
                                MaterialTheme.colorScheme.background.copy(alpha = 0.9f),
                                MaterialTheme.colorScheme.background.copy(alpha = 0.5f),
                                Color.Transparent
                            )
                        )
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Spreads the title group and the avatar to opposite edges. statusBarsPadding
                // keeps them below the status bar while the gradient behind them still reaches the
                // top of the screen.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Picks the header by exact route text. The when has no else, so a null
                        // route (before the first entry) or any other route leaves the left group
                        // empty while the avatar still shows. The three branches differ only in
                        // their title text.
                        when (currentDestination?.route) {
                            "dashboard" -> {
                                // A 50dp corner radius on a 48dp box is clamped to half the side,
                                // so the logo is clipped to a full circle.
                                Box(
                                    modifier = Modifier
                                        .size(48.dp)
                                        .clip(RoundedCornerShape(50.dp))
                                        .background(Color(0xFF161616)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Color.Unspecified turns off tinting, so the drawable keeps
                                    // its own colors.
                                    Icon(
                                        painter = painterResource(R.drawable.ic_launcher_foreground),
                                        contentDescription = "Lobe Logo",
                                        modifier = Modifier.fillMaxSize(),
                                        tint = Color.Unspecified
                                    )
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                                Text(
                                    text = "Lobe",
                                    style = Typography.displayMedium.copy(
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = 26.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = InstrumentSerif,
                                        letterSpacing = (-0.5).sp
                                    )
                                )
                            }
                            "analytics" -> {
                                // Same circular logo badge as the dashboard branch.
                                Box(
                                    modifier = Modifier
                                        .size(48.dp)
                                        .clip(RoundedCornerShape(50.dp))
                                        .background(Color(0xFF161616)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        painter = painterResource(R.drawable.ic_launcher_foreground),
                                        contentDescription = "Lobe Logo",
                                        modifier = Modifier.fillMaxSize(),
                                        tint = Color.Unspecified
                                    )
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                                // Title for the analytics route. Its style matches the other
                                // branches, so switching tabs changes only the text.
                                Text(
                                    text = "Analytics",
                                    style = Typography.displayMedium.copy(
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = 26.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = InstrumentSerif,
                                        letterSpacing = (-0.5).sp
                                    )
                                )
                            }
                            "settings" -> {
                                // Same badge again, for the settings route.
                                Box(
                                    modifier = Modifier
                                        .size(48.dp)
                                        .clip(RoundedCornerShape(50.dp))
                                        .background(Color(0xFF161616)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        painter = painterResource(R.drawable.ic_launcher_foreground),
                                        contentDescription = "Lobe Logo",
                                        modifier = Modifier.fillMaxSize(),
                                        tint = Color.Unspecified
                                    )
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                                // The title shown for the settings route need not equal the route
                                // string. Only the route decides which branch runs.
                                Text(
                                    text = "Profile",
                                    style = Typography.displayMedium.copy(
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = 26.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = InstrumentSerif,
                                        letterSpacing = (-0.5).sp
                                    )
                                )
                            }
                        }
                    }

                    // Remembered so the same interaction source survives recompositions. It is
                    // passed with indication = null, so tapping the avatar draws no ripple.
                    val avatarInteractionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .pressScale()
                            .clickable(
                                interactionSource = avatarInteractionSource,
                                indication = null,
                                onClick = {
                                    navController.navigate("settings") {
                                        // Pops everything above the graph's start destination
                                        // before pushing settings, and saves the popped screens'
                                        // state so it can be restored later. This keeps repeated
                                        // tab switches from piling up back-stack entries.
                                        popUpTo(navController.graph.findStartDestination().id) {
                                            saveState = true
                                        }
                                        // launchSingleTop stops a second settings entry from being
                                        // pushed when the avatar is tapped while settings is
                                        // already on top. Unlike the tab bar, this call has no
                                        // route check before it.
                                        launchSingleTop = true
                                        // restoreState brings back state saved by an earlier
                                        // popUpTo with saveState, so returning to settings shows
                                        // it as it was left.
                                        restoreState = true
                                    }
                                }
                            )
                    ) {
                        // A 40dp avatar inside the header row. Its content follows the collected
                        // username.
                        BoringAvatar(
                            username = username,
                            size = 40.dp
                        )
                    }
                }
            }
        },
        bottomBar = {
            // Selected index drives the sliding pill background
            val selectedIndex = screens.indexOfFirst { it.route == currentDestination?.route }.coerceAtLeast(0)

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                MaterialTheme.colorScheme.background.copy(alpha = 0.8f),
                                MaterialTheme.colorScheme.background
                            )
                        )
                    )
                    .fillMaxWidth(0.6f)  // 60% of the available width
                    .navigationBarsPadding()
                    .padding(start = 64.dp, top = 64.dp, end = 64.dp, bottom = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                // The bar is 64dp tall with 32dp corners, so its ends are fully rounded. The 8dp
                // horizontal padding makes the width measured by BoxWithConstraints below 16dp
                // narrower than the bar.
                Box(
                    modifier = Modifier
                        .height(64.dp)
                        .fillMaxWidth()
                        .background(
                            color = Color(0xE61E1E1E),
                            shape = RoundedCornerShape(32.dp)
                        )
                        .glassSurface(32.dp)
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Compute column width so the sliding bg matches the active item
                    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                        // Each tab gets an equal slot. For example, a 240dp inner width with three
                        // screens gives 80dp per item, and selectedIndex 2 puts the pill 160dp
                        // from the start. While the animated index passes 1.3, the pill sits at
                        // 104dp. selectedIndex is clamped to 0 when no screen matches the route,
                        // so with a null route the pill rests under the first slot.
                        val itemWidth = maxWidth / screens.size

                        // Animated horizontal offset for the sliding pill indicator
                        val indicatorOffset by animateFloatAsState(
                            targetValue = selectedIndex.toFloat(),
                            animationSpec = spring(dampingRatio = 0.75f, stiffness = 200f),
                            label = "indicatorOffset"
                        )

                        // Sliding active pill background (subtle tint behind selected item)
                        Box(
                            modifier = Modifier
                                .width(itemWidth)
                                .height(48.dp)
                                .align(Alignment.CenterStart)
                                .offset(x = itemWidth * indicatorOffset)
                                .padding(horizontal = 4.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
                        )

                        // Actual nav items
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Each tab works out its selection from the route string, not from
                            // selectedIndex. With a null route no tab is highlighted even though
                            // the pill sits under the first one. Each tab owns its own scale and
                            // color animations. The 0.5-damped spring lets the scale bounce past
                            // its 1.0 or 0.9 target before settling.
                            screens.forEach { screen ->
                                val isSelected = currentDestination?.route == screen.route

                                // Scale: active 1.0, inactive 0.9 (shrink)
                                val scale by animateFloatAsState(
                                    targetValue = if (isSelected) 1.0f else 0.9f,
                                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f), // Fluffy spring
                                    label = "navScale"
                                )
                                // Cross-fade icon+label color
                                val iconColor = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                                // Animating the resolved color gives a 300ms tween between primary
                                // and the half-transparent onSurface. The icon and the label share
                                // this one value, so they change together.
                                val animatedColor by animateColorAsState(
                                    targetValue = iconColor,
                                    animationSpec = tween(300),
                                    label = "navIconColor"
                                )

                                // One remembered source per tab, passed with indication = null, so
                                // no ripple is drawn when a tab is tapped.
                                val navInteractionSource = remember { MutableInteractionSource() }
                                // weight(1f) gives each tab an equal slice of the row, matching
                                // the itemWidth used for the pill. The 48dp height matches the
                                // pill's height.
                                Box(
                                    modifier = Modifier
                                        .height(48.dp)
                                        .weight(1f)
                                        .clickable(
                                            interactionSource = navInteractionSource,
                                            indication = null,
                                            onClick = {
                                                if (currentDestination?.route != screen.route) {
                                                    // Reached only when a different tab is tapped, so
                                                    // tapping the active tab does nothing. The options
                                                    // below match the avatar's: pop to the start
                                                    // destination while saving state, push single top,
                                                    // and restore any saved state.
                                                    navController.navigate(screen.route) {
                                                        popUpTo(navController.graph.findStartDestination().id) {
                                                            saveState = true
                                                        }
                                                        launchSingleTop = true
                                                        restoreState = true
                                                    }
                                                }
                                            }
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The scale is applied to the column only. The icon and label
                                    // shrink to 0.9 when unselected, while the clickable box keeps
                                    // its full size.
                                    Column(
                                        modifier = Modifier.scale(scale),
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // contentDescription reuses the title, so the icon and the
                                        // text label announce the same words.
                                        Icon(
                                            imageVector = screen.icon,
                                            contentDescription = screen.title,
                                            modifier = Modifier.size(24.dp),
                                            tint = animatedColor
                                        )
                                        Spacer(modifier = Modifier.height(4.dp))
                                        // The weight switches between Bold and SemiBold at once on
                                        // selection; only the color is animated.
                                        Text(
                                            text = screen.title,
                                            style = Typography.labelMedium.copy(
                                                color = animatedColor,
                                                fontSize = 10.sp,
                                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                                                letterSpacing = 0.5.sp
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Dashboard.route,
            modifier = Modifier.fillMaxSize(),
            enterTransition = {
                val initial = initialState.destination.route ?: "dashboard"
                val target = targetState.destination.route ?: "dashboard"
                val screens = listOf("dashboard", "analytics", "settings")
                val initialIndex = screens.indexOf(initial)
                val targetIndex = screens.indexOf(target)
                val dir = if (targetIndex > initialIndex) AnimatedContentTransitionScope.SlideDirection.Left else AnimatedContentTransitionScope.SlideDirection.Right
                slideIntoContainer(dir, animationSpec = spring(dampingRatio = 1.0f, stiffness = 200f))
            },
            exitTransition = {
                val initial = initialState.destination.route ?: "dashboard"
                val target = targetState.destination.route ?: "dashboard"
                val screens = listOf("dashboard", "analytics", "settings")
                val initialIndex = screens.indexOf(initial)
                val targetIndex = screens.indexOf(target)
                val dir = if (targetIndex > initialIndex) AnimatedContentTransitionScope.SlideDirection.Left else AnimatedContentTransitionScope.SlideDirection.Right
                slideOutOfContainer(dir, animationSpec = spring(dampingRatio = 1.0f, stiffness = 200f))
            },
            popEnterTransition = {
                val initial = initialState.destination.route ?: "dashboard"
                val target = targetState.destination.route ?: "dashboard"
                val screens = listOf("dashboard", "analytics", "settings")
                val initialIndex = screens.indexOf(initial)
                val targetIndex = screens.indexOf(target)
                val dir = if (targetIndex > initialIndex) AnimatedContentTransitionScope.SlideDirection.Left else AnimatedContentTransitionScope.SlideDirection.Right
                slideIntoContainer(dir, animationSpec = spring(dampingRatio = 1.0f, stiffness = 200f))
            },
            popExitTransition = {
                val initial = initialState.destination.route ?: "dashboard"
                val target = targetState.destination.route ?: "dashboard"
                val screens = listOf("dashboard", "analytics", "settings")
                val initialIndex = screens.indexOf(initial)
                val targetIndex = screens.indexOf(target)
                val dir = if (targetIndex > initialIndex) AnimatedContentTransitionScope.SlideDirection.Left else AnimatedContentTransitionScope.SlideDirection.Right
                slideOutOfContainer(dir, animationSpec = spring(dampingRatio = 1.0f, stiffness = 200f))
            }
        ) {
            // Destinations are registered from Screen routes, which the tab bar compares against.
            // The header and the slide-direction lists compare against literal strings instead,
            // and a route outside those lists gets index -1 there. For example, going from
            // dashboard (0) to settings (2) the target index is larger, so both screens slide
            // left. Going from settings back to analytics (1) they slide right, and equal indices
            // also slide right. A null route counts as dashboard. Back presses use the same rule
            // through the pop transitions.
            composable(Screen.Dashboard.route) {
                // DashboardScreen takes the padding as innerPadding, while the other two take it
                // as paddingValues. All three get the same Scaffold padding and the same view
                // model instance.
                DashboardScreen(
                    viewModel = viewModel,
                    innerPadding = innerPadding,
                    modifier = Modifier.fillMaxSize()
                )
            }
            composable(Screen.Analytics.route) {
                AnalyticsScreen(
                    viewModel = viewModel,
                    paddingValues = innerPadding,
                    modifier = Modifier.fillMaxSize()
                )
            }
            composable(Screen.Settings.route) {
                // The only screen handed the shared NavController, in addition to the view model
                // and padding the others receive.
                SettingsScreen(
                    viewModel = viewModel,
                    paddingValues = innerPadding,
                    navController = navController,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
