/*
 * Renders the listening dashboard from the state of a DashboardViewModel and derives a usage
 * fraction, a time-of-day greeting, a status message and colour tiers from it. Every value comes
 * from the view model's flows through collectAsState, so any emission recomposes the screen and
 * recomputes these derived values; the screen only reads from the view model. The content is one
 * vertically scrolling column drawn over a fixed glow: greeting, connection card, usage ring,
 * status message and two metric cards. When choosing the message and colour, the connection flags
 * are checked before usage progress.
 */
package com.caltatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.components.CircularProgressRing
import com.caltatix.app.ui.components.InfoTooltip
import com.caltatix.app.ui.components.StatusCard
import com.caltatix.app.ui.theme.LocalLobeTokens
import com.caltatix.app.ui.theme.AlertRed
import com.caltatix.app.ui.theme.EditorialSerif
import com.caltatix.app.ui.theme.SageGreen
import com.caltatix.app.ui.theme.staggeredFadeIn
import com.caltatix.app.ui.theme.TerracottaRed
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.Typography
import com.caltatix.app.ui.viewmodel.DashboardViewModel
import java.util.Calendar

/**
 * Stateless apart from the scroll position: it takes the view model and the scaffold's inner
 * padding, and modifier is applied only to the outer Box.
 */
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    innerPadding: PaddingValues,
    modifier: Modifier = Modifier
) {
    // rememberScrollState restores its position from saved state, which is why the effect below
    // resets it.
    val scrollState = rememberScrollState()
    
    // Scroll to top on entry
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once each time the screen enters composition, not on
        // recompositions, so scrolling by the user is left alone after that.
        scrollState.scrollTo(0)
    }
    
    // Each collectAsState subscription triggers recomposition when its flow emits; all derived
    // values below depend on these snapshots.
    val isConnected by viewModel.isConnected.collectAsState()
    val isPhysicallyConnected by viewModel.isPhysicallyConnected.collectAsState()
    val physicallyConnectedDeviceName by viewModel.physicallyConnectedDeviceName.collectAsState()
    val activeDeviceName by viewModel.activeDeviceName.collectAsState()
    val activeDeviceAddress by viewModel.activeDeviceAddress.collectAsState()
    val activeSessionDurationMillis by viewModel.activeSessionDurationMillis.collectAsState()
    val todayUsageMinutes by viewModel.todayUsageMinutes.collectAsState()
    val todayWhoDose by viewModel.todayWhoDose.collectAsState()
    val averageDailyMinutes by viewModel.averageDailyMinutes.collectAsState()
    val earRestIndex by viewModel.earRestIndex.collectAsState()
    val dailyLimitMinutes by viewModel.dailyLimitMinutes.collectAsState()
    val username by viewModel.username.collectAsState()
    val safeStreakDays by viewModel.safeStreakDays.collectAsState()
    val activeVolumePercent by viewModel.activeVolumePercent.collectAsState()
    val estimatedDbSpl by viewModel.estimatedDbSpl.collectAsState()
    
    // Fraction of the daily limit used, e.g. 45 minutes against a 60-minute limit gives 0.75. A
    // limit of zero or below gives 0 instead of dividing. The result is not clamped, so 90 of 60
    // minutes reaches the ring and the tiers below as 1.5.
    val progress = if (dailyLimitMinutes > 0) (todayUsageMinutes / dailyLimitMinutes) else 0f

    val tokens = LocalLobeTokens.current
    
    // The hour is read on every recomposition, not stored, so the greeting can change whenever the
    // screen recomposes. Hours 0–4 and 17–23 both fall to "Good evening"; hour 12 gives "Good
    // afternoon".
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    val greeting = when (hour) {
        in 5..11 -> "Good morning"
        in 12..16 -> "Good afternoon"
        else -> "Good evening"
    }
    
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Declared before the Column, so it is drawn behind it; being outside verticalScroll, the
        // glow stays fixed while the content scrolls.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                // Soft background glow
                .height(600.dp) 
                .background(tokens.backgroundGlow)
        )
        // padding comes after verticalScroll, so it insets the scrolling content rather than the
        // viewport; the bottom inset adds 24dp to the scaffold padding so the last card clears the
        // bottom bar with room to spare.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(
                    start = 24.dp,
                    top = innerPadding.calculateTopPadding(),
                    end = 24.dp,
                    bottom = innerPadding.calculateBottomPadding() + 24.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header Row: Greeting
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .staggeredFadeIn(0),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the greeting all the remaining width of the row, so a long
                // username wraps instead of pushing past the screen edge.
                Text(
                    modifier = Modifier.weight(1f),
                    text = buildAnnotatedString {
                        // The greeting part is dimmed to half alpha and set in italics, while the
                        // name keeps the style's full onBackground colour.
                        withStyle(SpanStyle(
                            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                            fontStyle = FontStyle.Italic,
                            fontFamily = EditorialSerif
                        )) {
                            append("$greeting, ")
                        }
                        withStyle(SpanStyle(
                            fontFamily = EditorialSerif
                        )) {
                            // username is inserted as it is collected, so an empty name leaves ",
                            // !" after the greeting.
                            append("$username!")
                        }
                    },
                    style = Typography.displayMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 28.sp
                    )
                )
            }

            // In the status card below, deviceName falls back to the physically connected device's
            // name when activeDeviceName is null, and estimatedDbSpl is passed as 0 whenever
            // isConnected is false instead of the last estimate.
            Spacer(modifier = Modifier.height(32.dp))

            // Connection Status Card
            StatusCard(
                isConnected = isConnected,
                isPhysicallyConnected = isPhysicallyConnected,
                deviceName = activeDeviceName ?: physicallyConnectedDeviceName,
                deviceAddress = activeDeviceAddress,
                activeSessionDurationMillis = activeSessionDurationMillis,
                activeVolumePercent = activeVolumePercent,
                estimatedDbSpl = if (isConnected) estimatedDbSpl else 0f,
                modifier = Modifier.staggeredFadeIn(1)
            )

            // The staggeredFadeIn indices are not in layout order: the ring below gets 3 and the
            // status message after it gets 2.
            Spacer(modifier = Modifier.height(30.dp))

            // Large circular indicator of today's usage against the daily limit
            Box(
                modifier = Modifier.fillMaxWidth().staggeredFadeIn(3),
                contentAlignment = Alignment.Center
            ) {
                // The centre text drops any fraction of the minutes, so 45.9 minutes reads "45";
                // the ring receives the unclamped progress.
                CircularProgressRing(
                    progress = progress,
                    text = "${todayUsageMinutes.toInt()}",
                    modifier = Modifier.size(240.dp)
                )
            }
            
            Spacer(modifier = Modifier.height(24.dp))

            // Encouraging Message based on exposure
            val statusMessage = when {
                // The two connection branches come first, so while disconnected the resting text
                // shows even if progress is already 1.2.
                !isConnected && !isPhysicallyConnected -> "Your ears are resting. Recovery time matters."
                // Physically connected but not active: the standby message, again regardless of
                // progress.
                isPhysicallyConnected && !isConnected -> "Your ears are resting while on standby. Good job."
                // Progress tiers are reached only when isConnected is true; branches are tested in
                // descending order, so 1.0 must precede 0.75.
                progress >= 1.0f -> "Your cochlear cells need rest now. Please disconnect."
                progress >= 0.75f -> "You're in the damage zone. Consider a break."
                // Example: progress 0.6 while connected lands here; its colour below still falls
                // to SageGreen, since the colour tiers have no 0.5 step.
                progress >= 0.5f -> "Halfway to your safe limit. Be mindful."
                else -> "Safe listening limits. Your hearing thanks you."
            }
            // The colour tiers follow the message tiers: the damage-zone text from 0.75 shows in
            // terracottaRed, and the disconnect text from 1.0 in alertRed.
            val statusColor = when {
                // The fully disconnected state is the only one shown in dimmed neutral text.
                !isConnected && !isPhysicallyConnected -> TextPrimary.copy(alpha = 0.5f)
                // Standby shares the green used for safe listening.
                isPhysicallyConnected && !isConnected -> SageGreen
                // These thresholds must match the message tiers above; changing one without the
                // other mismatches text and colour.
                progress >= 1.0f -> AlertRed
                progress >= 0.75f -> TerracottaRed
                else -> SageGreen
            }
            // Horizontal padding narrows the centred message so wrapped lines stay off the screen
            // edges.
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).staggeredFadeIn(2), contentAlignment = Alignment.Center) {
                Text(
                    text = statusMessage,
                    style = Typography.displayMedium.copy(
                        color = statusColor,
                        fontSize = 22.sp,
                        fontFamily = EditorialSerif
                    ),
                    textAlign = TextAlign.Center
                )
            }

            // The earRestIndex thresholds used here are repeated in the label text of the first
            // card; both must be changed together.
            Spacer(modifier = Modifier.height(32.dp))

            // Example: 85 gives TerracottaRed and "Moderate risk", 69 gives AlertRed and "High
            // fatigue"; 90 and above is green.
            val earRestColor = when {
                earRestIndex >= 90 -> SageGreen
                earRestIndex >= 70 -> TerracottaRed
                else -> AlertRed
            }

            // Metrics Bottom Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .height(IntrinsicSize.Min)
                    .staggeredFadeIn(4),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Ear Rest Index Card
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(24.dp))
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.5f))
                        .padding(20.dp)
                ) {
                    // Each card Box fills the height of a Row measured at IntrinsicSize.Min, so
                    // both cards stretch to the taller card's height even when one label wraps.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Small, bold, spaced caption at half alpha; the weekly card repeats
                            // the same style.
                            Text(
                                text = "EAR REST INDEX", 
                                style = Typography.labelMedium.copy(
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 1.sp
                                )
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // The tooltip text is fixed here and does not depend on earRestIndex.
                            InfoTooltip(
                                tooltipText = "A score out of 100 indicating how well you're resting your ears between exposures.",
                                iconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                            )
                        }
                        // Bottom alignment lines the small suffix up with the base of the large
                        // number.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // The index is printed as collected, with no clamping to the 0–100
                            // range the suffix implies.
                            Text(
                                text = "$earRestIndex",
                                color = earRestColor,
                                fontSize = 36.sp,
                                fontFamily = EditorialSerif,
                                lineHeight = 36.sp
                            )
                            // Bottom padding of 4dp lifts the suffix slightly so it sits near the
                            // large number's baseline.
                            Text(
                                text = "/100",
                                modifier = Modifier.padding(bottom = 4.dp, start = 2.dp),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                fontSize = 16.sp,
                                fontFamily = EditorialSerif
                            )
                        }
                        // Same cut-offs as earRestColor, so the label and the number's colour
                        // always change together.
                        Text(
                            text = when {
                                earRestIndex >= 90 -> "Relaxed"
                                earRestIndex >= 70 -> "Moderate risk"
                                else -> "High fatigue"
                            }, 
                            style = Typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
                        )
                    }
                }

                // Weekly Avg
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(24.dp))
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.5f))
                        .padding(20.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "WEEKLY AVG", 
                                style = Typography.labelMedium.copy(
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 1.sp
                                )
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // The tooltip describes a seven-day average; the figure itself is
                            // computed by the view model, not here.
                            InfoTooltip(
                                tooltipText = "Your average daily exposure across the last 7 days. Helps track long-term trends.",
                                iconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // averageDailyMinutes is converted to text as it is, so its formatting
                            // follows the flow's value type, and it keeps the neutral onSurface
                            // colour with no risk tiers.
                            Text(
                                text = "$averageDailyMinutes",
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 36.sp,
                                fontFamily = EditorialSerif,
                                lineHeight = 36.sp
                            )
                            Text(
                                text = "m",
                                modifier = Modifier.padding(bottom = 4.dp, start = 2.dp),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                fontSize = 16.sp,
                                fontFamily = EditorialSerif
                            )
                        }
                        // Fixed caption; pairs with the "m" suffix above to read as minutes per
                        // day.
                        Text(
                            text = "per day", 
                            style = Typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
                        )
                    }
                }
            }
            
            // Trailing space after the metric row, on top of the column's bottom padding, so the
            // cards can scroll fully clear of the bottom inset.
            Spacer(modifier = Modifier.height(40.dp))

        }
    }
}
