/*
 * Compose Modifier extensions that add visual effects to any element. Shimmer, breathing alpha and
 * pulsing scale loop forever on rememberInfiniteTransition, staggeredFadeIn plays once on entry,
 * pressScale reacts to taps, and glassSurface is a static rounded fill with a border. Each
 * modifier builds its state inside composed, so every element it is applied to gets its own
 * transition and state rather than sharing one.
 */
package com.caltatix.app.ui.theme

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shimmer effect that sweeps a highlight band across the content.
 */
fun Modifier.shimmerEffect(
    durationMillis: Int = 1500,
    delayMillis: Int = 300
): Modifier = composed {
    val sizeState = remember { mutableStateOf(Size.Zero) }
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The value is a multiple of the content width, not pixels. With width 100, value −2 puts the
    // band at about x −200 to −150, and value 2 puts it at 200 to 250. The band therefore crosses
    // the content for only part of each cycle, and the rest looks like a pause between sweeps.
    val translateAnim = transition.animateFloat(
        initialValue = -2f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, delayMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerOffset"
    )
    // The content is drawn into a layer of its own, so SrcAtop below blends with it alone.
    this.graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen).drawWithContent {
        sizeState.value = size
        drawContent()
        val brush = Brush.linearGradient(
            colors = listOf(
                Color.Transparent,
                ShimmerBand,
                Color.Transparent
            ),
            start = Offset(translateAnim.value * size.width, 0f),
            end = Offset(
                translateAnim.value * size.width + size.width * 0.5f,
                size.height
            )
        )
        // SrcAtop paints the band only where the content already has pixels, so transparent parts
        // of the element stay transparent.
        drawRect(brush = brush, blendMode = BlendMode.SrcAtop)
    }
}

/**
 * Breathing glow animation.
 */
fun Modifier.breathingGlow(
    minAlpha: Float = 0.4f,
    maxAlpha: Float = 1.0f,
    durationMillis: Int = 2000
): Modifier = composed {
    val transition = rememberInfiniteTransition(label = "breathe")
    val alpha = transition.animateFloat(
        initialValue = minAlpha,
        targetValue = maxAlpha,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breatheAlpha"
    )
    // The lambda form reads alpha during the layer phase, so each frame updates the layer without
    // recomposing.
    this.graphicsLayer { this.alpha = alpha.value }
}

/**
 * Staggered fade-in animation delayed by index.
 */
fun Modifier.staggeredFadeIn(
    index: Int,
    baseDelayMs: Int = 40,
    durationMs: Int = 400,
    slideDistance: Float = 60f
): Modifier = composed {
    // visible starts false and is flipped once after the first composition. This lets both
    // animations start from alpha 0 and a slideDistance offset. With a Unit key, the entrance
    // replays only when the element leaves and re-enters composition.
    val visible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible.value = true }

    // The start delay grows with index: with index 5 and the default 40 ms, the fade begins after
    // 200 ms and ends at 600 ms. The offset below uses the same spec, so the fade and the slide
    // stay in step.
    val alpha = animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = tween(
            durationMillis = durationMs,
            delayMillis = index * baseDelayMs,
            easing = FastOutSlowInEasing
        ),
        label = "staggerAlpha"
    )

    val offsetY = animateFloatAsState(
        targetValue = if (visible.value) 0f else slideDistance,
        animationSpec = tween(
            durationMillis = durationMs,
            delayMillis = index * baseDelayMs,
            easing = FastOutSlowInEasing
        ),
        label = "staggerOffset"
    )

    this.graphicsLayer {
        this.alpha = alpha.value
        this.translationY = offsetY.value
    }
}

/**
 * Press scale bounce effect.
 */
fun Modifier.pressScale(
    pressedScale: Float = 0.96f,
    onClick: (() -> Unit)? = null
): Modifier = composed {
    val pressed = remember { mutableStateOf(false) }
    // A dampingRatio below 1 makes the spring overshoot, which gives the bounce on press and
    // release.
    val scale = animateFloatAsState(
        targetValue = if (pressed.value) pressedScale else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "pressScale"
    )

    this
        .scale(scale.value)
        .pointerInput(onClick) {
            detectTapGestures(
                onPress = {
                    pressed.value = true
                    try {
                        // If the gesture is cancelled, awaitRelease throws. The finally block
                        // still clears pressed, and the exception skips onClick, so only a
                        // completed release counts as a click.
                        awaitRelease()
                    } finally {
                        pressed.value = false
                    }
                    onClick?.invoke()
                }
            )
        }
}

/**
 * Glassmorphism surface modifier.
 */
fun Modifier.glassSurface(
    cornerRadius: Dp = 24.dp,
    isDark: Boolean = true
): Modifier = composed {
    val surfaceColor = if (isDark) GlassSurface else GlassSurfaceLight
    val borderColor = if (isDark) GlassBorder else GlassBorderLight
    val shape = RoundedCornerShape(cornerRadius)

    // Clipping before background makes the fill follow the rounded corners. The border is drawn
    // last with the same shape, so it sits on top of the fill.
    this
        .clip(shape)
        .background(surfaceColor)
        .border(
            width = 1.dp,
            color = borderColor,
            shape = shape
        )
}

/**
 * Pulsing scale animation.
 */
fun Modifier.pulsingScale(
    minScale: Float = 0.85f,
    maxScale: Float = 1.15f,
    durationMillis: Int = 1200
): Modifier = composed {
    val transition = rememberInfiniteTransition(label = "pulse")
    val scale = transition.animateFloat(
        initialValue = minScale,
        targetValue = maxScale,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )
    // The scale reverses between minScale and maxScale. With the defaults, one full
    // shrink-and-grow cycle takes 2400 ms. Because the value is read here rather than inside a
    // layer lambda, every frame recomposes this modifier.
    this.scale(scale.value)
}
