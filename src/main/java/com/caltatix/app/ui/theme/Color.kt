package com.caltatix.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// ─── Deep Neutrals ───
val WarmBlack = Color(0xFF121212)           // Primary dark surface
/**
 * Alias, so changing WarmBlack also changes the dark background.
 */
val DarkBackground = WarmBlack
val CharcoalSurface = Color(0xFF1A1A1A)     // Card surfaces
val OutlineCharcoal = Color(0xFF2A2A2A)     // Borders
val OffWhite = Color(0xFFF9F7F2)            // Warm off-white backgrounds
val IvorySurface = Color(0xFFFFFFFF)        // Cards in light mode
val OutlineIvory = Color(0xFFE5E2D9)        // Light borders

// ─── Primary Palette ───
val SandCream = Color(0xFFE8E2D2)           // Primary text (warm ivory, NOT blue-white)
val TerracottaPrimary = Color(0xFFD97757)   // Accent — grounded terra cotta
val SageGreen = Color(0xFF8DA077)           // Calm accent — muted sage
val PlumPurple = Color(0xFF8B7D9B)          // Tertiary accent — muted plum

// ─── Semantic Colors ───
val TextPrimary = SandCream
val TextSecondary = Color(0xFFA6A296)        // Muted warm gray
val TextPrimaryLight = Color(0xFF161616)      // Dark text on light mode
val TextSecondaryLight = Color(0xFF6B6B65)    // Muted on light mode
/**
 * Alias of a light-mode value, so it stays the same in both themes.
 */
val TextDisabled = TextSecondaryLight

// Alpha variants for overlays
val SageGreenAlpha10 = Color(0x1A788C5D)
val SageGreenCard = Color(0xFF3B4834)
val PlumPurpleCard = Color(0xFF4A3E56)
val TerracottaRed = Color(0xFFD97757)        // Same value as TerracottaPrimary
/**
 * Alpha byte 0x1A is 26/255, about 10% opacity, matching the Alpha10 suffix.
 */
val TerracottaAlpha10 = Color(0x1AD97757)

// ─── Extended Palette ───
val StormBlue = Color(0xFF7FA3B5)
val AubergineDark = Color(0xFF552C48)
val PlumMid = Color(0xFF704260)
val AmethystLight = Color(0xFF8B5A7A)
val WarmApricot = Color(0xFFEBC1A4)
val WarmApricotAlpha10 = Color(0x1AEBC1A4)

// ─── Navigation Colors ───
val NavPillBackground = Color(0xFF1E1E1E)
val NavItemSelected = Color(0xFF2C2C2C)

// ─── Glass Surface Colors ───
val GlassSurface = Color(0xFF1E1E1E).copy(alpha = 0.65f)
/**
 * Dark-mode glass. LobeTheme swaps in the Light variants below through LobeDesignTokens when not
 * dark.
 */
val GlassBorder = Color.White.copy(alpha = 0.08f)
val GlassSurfaceLight = Color.White.copy(alpha = 0.75f)
val GlassBorderLight = Color.Black.copy(alpha = 0.06f)

// ─── Shimmer Colors ───
val ShimmerBase = Color(0xFF1E1E1E)
val ShimmerHighlight = Color(0xFF2E2E2E)
/**
 * Alpha byte 0x33 is 51/255, about 20% white over the shimmer base.
 */
val ShimmerBand = Color(0x33FFFFFF)

// ─── Glow Colors ───
val SageGreenGlow = SageGreen.copy(alpha = 0.25f)
val TerracottaGlow = TerracottaPrimary.copy(alpha = 0.20f)
/**
 * Same hue as TerracottaGlow at a lower alpha, 0.15 against 0.20.
 */
val PrimaryGlow = TerracottaPrimary.copy(alpha = 0.15f)

// ─── Gradients ───
val ProgressGradientColors = listOf(SageGreen, Color(0xFFB8C99D), TerracottaPrimary)
val SurfaceGradientDark = listOf(Color(0xFF161616), Color(0xFF1A1714))
val AccentGradientColors = listOf(TerracottaPrimary, Color(0xFFE8956F))

// ─── Diffused Background Glow ───
val BackgroundGlowBrush: Brush = Brush.verticalGradient(
    colors = listOf(
        TerracottaPrimary.copy(alpha = 0.04f),
        Color.Transparent
    ),
    startY = 0f,
    endY = 600f
)

/**
 * Same 600 px fade from the top as the dark brush, but starting at 0.03 alpha. Past endY the
 * gradient clamps to transparent.
 */
val BackgroundGlowBrushLight: Brush = Brush.verticalGradient(
    colors = listOf(
        TerracottaPrimary.copy(alpha = 0.03f),
        Color.Transparent
    ),
    startY = 0f,
    endY = 600f
)

// ─── Brand & Alert ───
val BrandOrange = Color(0xFFE8914F)
val AlertRed = Color(0xFFFF6B6B)
