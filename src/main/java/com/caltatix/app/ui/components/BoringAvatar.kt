/*
 * Draws a round generative avatar whose colours and shapes are fixed by the username. A seeded
 * java.util.Random is created once per username. It is then drawn from in a fixed order to pick a
 * background colour, a shape count, and each shape's colours, type, size, offset, base angle,
 * alpha and gradient flag. An infinite transition supplies a drift angle that the Canvas adds to
 * each shape's base angle on every frame, so only rotation changes over time while the layout
 * stays the same for a given name.
 */
package com.caltatix.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltatix.app.ui.theme.AubergineDark
import com.caltatix.app.ui.theme.AmethystLight
import com.caltatix.app.ui.theme.GlassBorder
import com.caltatix.app.ui.theme.PlumMid
import com.caltatix.app.ui.theme.SageGreen
import com.caltatix.app.ui.theme.StormBlue
import com.caltatix.app.ui.theme.TerracottaPrimary
import java.util.Random

/**
 * Boring Avatars style generative avatar for Android.
 *
 * Uses a seeded RNG (hashCode of username) to deterministically
 * pick a background color and a set of shapes (circles, rounded rects, ovals)
 * from a fixed palette that drift slowly using rotation animations.
 */
@Composable
fun BoringAvatar(
    username: String,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
) {
    val palette = listOf(
        TerracottaPrimary,
        SageGreen,
        StormBlue,
        AubergineDark,
        PlumMid,
        AmethystLight,
    )

    // Seeded RNG based on username
    val random = remember(username) {
        // Blank names share one fixed seed; otherwise String.hashCode seeds the generator, so two
        // names with equal hash codes get the same avatar.
        Random(if (username.isBlank()) 42L else username.hashCode().toLong())
    }

    // The remember blocks below are keyed on the Random instance, so they rerun only when the
    // username changes; they draw from it in order (background, count, shapes), and reordering
    // them or adding a draw changes every existing avatar.
    val bgColor = remember(random) {
        palette[random.nextInt(palette.size)]
    }

    val shapeCount = remember(random) {
        // nextInt(3) yields 0 to 2, so an avatar has 3 to 5 shapes.
        random.nextInt(3) + 3
    }

    val shapes = remember(random) {
        List(shapeCount) {
            // Resulting ranges: size scales 0.3 to 0.8 of the canvas, offsets -0.4 to 0.4 of the
            // canvas from its centre, base angle 0 to 360 degrees, alpha 0.4 to 0.9, and shapeType
            // 0, 1 or 2.
            AvatarShape(
                color1 = palette[random.nextInt(palette.size)],
                color2 = palette[random.nextInt(palette.size)],
                shapeType = random.nextInt(3),
                sizeScaleX = 0.3f + random.nextFloat() * 0.5f,
                sizeScaleY = 0.3f + random.nextFloat() * 0.5f,
                offsetX = random.nextFloat() * 0.8f - 0.4f,
                offsetY = random.nextFloat() * 0.8f - 0.4f,
                angle = random.nextFloat() * 360f,
                alpha = 0.4f + random.nextFloat() * 0.5f,
                useGradient = random.nextBoolean()
            )
        }
    }

    // Slow drift rotation animation
    val infiniteTransition = rememberInfiniteTransition(label = "avatarDrift")
    // Runs linearly from 0 to 360 over 20000 ms, then restarts from 0 for the next cycle.
    val driftAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "drift"
    )

    Box(
        modifier = modifier
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        // The clip comes before the border, so the background, the shapes and the 1 dp border are
        // all confined to the circle.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .border(1.dp, GlassBorder, CircleShape),
            onDraw = {
                val w = this.size.width
                val h = this.size.height
                val cx = w / 2f
                val cy = h / 2f

                drawRect(bgColor)

                shapes.forEachIndexed { idx, shape ->
                    val gradient = if (shape.useGradient) {
                        Brush.linearGradient(
                            colors = listOf(
                                shape.color1.copy(alpha = shape.alpha),
                                shape.color2.copy(alpha = shape.alpha)
                            ),
                            start = Offset(0f, 0f),
                            end = Offset(w, h)
                        )
                    } else {
                        // With useGradient false, both stops are the same colour, giving a solid
                        // fill at the shape's alpha; the gradient branch instead spans the whole
                        // canvas from top-left to bottom-right, not the shape's own box.
                        Brush.linearGradient(
                            colors = listOf(
                                shape.color1.copy(alpha = shape.alpha),
                                shape.color1.copy(alpha = shape.alpha)
                            )
                        )
                    }

                    val shapeW = shape.sizeScaleX * w
                    val shapeH = shape.sizeScaleY * h
                    // The shape's left edge: with w=100, offsetX=0.1 and shapeW=50, it is
                    // 50+10-25=35.
                    val shapeLeft = cx + shape.offsetX * w - shapeW / 2f
                    // Vertical centring works the same way: with h=100, offsetY=-0.2 and
                    // shapeH=40, the top is 50-20-20=10.
                    val shapeTop = cy + shape.offsetY * h - shapeH / 2f

                    // Rotate drawing for drift effect
                    val rotAngle = shape.angle + driftAngle * (if (idx % 2 == 0) 1f else -0.5f)
                    // The pivot is the centre of the shape's box, so each shape spins in place
                    // rather than orbiting the avatar's centre.
                    val pivotX = shapeLeft + shapeW / 2f
                    val pivotY = shapeTop + shapeH / 2f

                    // Even-indexed shapes turn with the drift at full speed, odd ones the opposite
                    // way at half speed; for example, a base angle of 30 at a drift of 90 gives
                    // 120 for idx 0 and -15 for idx 1.
                    withTransform({
                        rotate(degrees = rotAngle, pivot = Offset(pivotX, pivotY))
                    }) {
                        // Type 0 takes its radius and centre offset from the width alone, so
                        // shapeH does not affect circles; any type other than 0 or 1 draws an
                        // oval.
                        when (shape.shapeType) {
                            0 -> drawCircle(
                                brush = gradient,
                                radius = shapeW / 2f,
                                center = Offset(shapeLeft + shapeW / 2f, shapeTop + shapeW / 2f)
                            )
                            // The corner radius is 20% of the width, used for both axes.
                            1 -> drawRoundRect(
                                brush = gradient,
                                topLeft = Offset(shapeLeft, shapeTop),
                                size = Size(shapeW, shapeH),
                                cornerRadius = CornerRadius(shapeW * 0.2f)
                            )
                            else -> drawOval(
                                brush = gradient,
                                topLeft = Offset(shapeLeft, shapeTop),
                                size = Size(shapeW, shapeH)
                            )
                        }
                    }
                }
            }
        )
    }
}
