/*
 * Builds the app theme from one dark/light flag, choosing a Material color scheme, a typography
 * set and a LobeDesignTokens value together so they always match. Light typography is derived once
 * from the shared Typography by swapping its dark-mode text colours. LobeTheme then provides the
 * tokens through LocalLobeTokens and wraps the content in MaterialTheme.
 */
package com.caltatix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

private val DarkColorScheme = darkColorScheme(
    primary = TerracottaPrimary,
    onPrimary = Color.White,
    secondary = SageGreen,
    onSecondary = Color.White,
    tertiary = PlumPurple,
    onTertiary = Color.White,
    background = WarmBlack,
    onBackground = TextPrimary,
    surface = CharcoalSurface,
    onSurface = TextPrimary,
    surfaceVariant = CharcoalSurface,
    inverseSurface = OffWhite,
    inverseOnSurface = WarmBlack,
    outline = OutlineCharcoal
)

private val LightColorScheme = lightColorScheme(
    primary = TerracottaPrimary,
    onPrimary = Color.White,
    secondary = SageGreen,
    onSecondary = Color.White,
    tertiary = PlumPurple,
    onTertiary = Color.White,
    background = OffWhite,
    onBackground = TextPrimaryLight,
    surface = IvorySurface,
    onSurface = TextPrimaryLight,
    surfaceVariant = IvorySurface,
    inverseSurface = WarmBlack,
    inverseOnSurface = OffWhite,
    outline = OutlineIvory
)

/**
 * The Typography styles carry the dark theme's text colours; light mode takes its own.
 */
private fun TextStyle.onLight() = copy(
    color = when (color) {
        // Colors are compared by value, so a style coloured TextPrimary becomes TextPrimaryLight;
        // any other colour, including an unspecified one, passes through unchanged.
        TextPrimary -> TextPrimaryLight
        TextSecondary -> TextSecondaryLight
        else -> color
    }
)

/**
 * Built once at initialisation; only the ten styles listed are remapped, and any other Typography
 * style keeps its dark-theme colour in light mode.
 */
private val LightTypography = Typography.run {
    copy(
        displayLarge = displayLarge.onLight(),
        displayMedium = displayMedium.onLight(),
        headlineMedium = headlineMedium.onLight(),
        titleLarge = titleLarge.onLight(),
        titleMedium = titleMedium.onLight(),
        titleSmall = titleSmall.onLight(),
        bodyLarge = bodyLarge.onLight(),
        bodyMedium = bodyMedium.onLight(),
        bodySmall = bodySmall.onLight(),
        labelMedium = labelMedium.onLight()
    )
}

/**
 * Default for callers outside any LobeTheme, holding the same dark values as the dark branch
 * below; being static, a change in the provided value recomposes the whole content subtree.
 */
val LocalLobeTokens = staticCompositionLocalOf {
    LobeDesignTokens(
        backgroundGlow = BackgroundGlowBrush,
        glassSurface = GlassSurface,
        glassBorder = GlassBorder,
        isDark = true
    )
}

@Composable
fun LobeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, but a caller can force either mode.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    val tokens = if (darkTheme) {
        LobeDesignTokens(
            backgroundGlow = BackgroundGlowBrush,
            glassSurface = GlassSurface,
            glassBorder = GlassBorder,
            isDark = true
        )
    } else {
        LobeDesignTokens(
            backgroundGlow = BackgroundGlowBrushLight,
            glassSurface = GlassSurfaceLight,
            glassBorder = GlassBorderLight,
            isDark = false
        )
    }

    // Tokens are provided around MaterialTheme so content reads both the tokens and the matching
    // color scheme.
    CompositionLocalProvider(LocalLobeTokens provides tokens) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = if (darkTheme) Typography else LightTypography,
            content = content
        )
    }
}
