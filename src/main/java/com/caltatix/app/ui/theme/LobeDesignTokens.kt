package com.caltatix.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Theme-specific design tokens that need value-based adaptation
 * between dark and light mode. Provided via [LocalLobeTokens] CompositionLocal.
 *
 * For simple dark-only tokens (ShimmerBase, SageGreenGlow, etc.), use the
 * direct top-level constants from Color.kt instead.
 */
data class LobeDesignTokens(
    val backgroundGlow: Brush,
    val glassSurface: Color,
    val glassBorder: Color,
    val isDark: Boolean,
)
