package com.caltatix.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * One generated shape of a BoringAvatar.
 */
internal data class AvatarShape(
    val color1: Color,
    val color2: Color,
    val shapeType: Int,
    val sizeScaleX: Float,
    val sizeScaleY: Float,
    val offsetX: Float,
    val offsetY: Float,
    val angle: Float,
    val alpha: Float,
    val useGradient: Boolean
)
