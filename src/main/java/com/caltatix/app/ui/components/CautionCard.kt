/*
 * Renders a full-width caution card at one of three CautionLevel severities, with a hand-drawn
 * icon beside a title and a message. The level picks a color triple once, and that triple feeds
 * the gradient border, the card fill, the icon strokes and the title color. The icon is drawn on a
 * 24dp Canvas by a drawing lambda remembered per level and icon color, so recompositions with the
 * same level reuse it. Only CRITICAL cards apply breathingGlow to the icon.
 */
package com.caltatix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.theme.GlassSurface
import com.caltatix.app.ui.theme.OutlineCharcoal
import com.caltatix.app.ui.theme.SandCream
import com.caltatix.app.ui.theme.TerracottaAlpha10
import com.caltatix.app.ui.theme.TerracottaRed
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.TextSecondary
import com.caltatix.app.ui.theme.Typography
import com.caltatix.app.ui.theme.WarmApricot
import com.caltatix.app.ui.theme.WarmApricotAlpha10
import com.caltatix.app.ui.theme.breathingGlow

@Composable
fun CautionCard(
    level: CautionLevel,
    title: String,
    message: String,
    modifier: Modifier = Modifier
) {
    // Because this when is used as an expression, it must cover every CautionLevel, so a new level
    // needs a branch here and in the icon drawing below. WARNING and CRITICAL halve the alpha of
    // their accent for the border, while INFO uses its outline color unchanged.
    val (borderColor, containerColor, iconColor) = when (level) {
        CautionLevel.INFO -> Triple(OutlineCharcoal, GlassSurface, SandCream)
        CautionLevel.WARNING -> Triple(WarmApricot.copy(alpha = 0.5f), WarmApricotAlpha10, WarmApricot)
        CautionLevel.CRITICAL -> Triple(TerracottaRed.copy(alpha = 0.5f), TerracottaAlpha10, TerracottaRed)
    }

    // Border stroke fading from the level color to nearly transparent
    val gradientBorder = BorderStroke(
        width = 1.dp,
        brush = Brush.linearGradient(
            colors = listOf(borderColor, borderColor.copy(alpha = 0.1f))
        )
    )

    // The clip and the border share the same 12dp rounded shape, so the gradient border follows
    // the clipped corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(gradientBorder, RoundedCornerShape(12.dp)),
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Icon drawing, cached per level and icon color
            val onDraw: DrawScope.() -> Unit = remember(level, iconColor) {
                {
                    // Converting to pixels here uses the density of the DrawScope the lambda runs
                    // in, so the stroke keeps a constant dp width on every screen.
                    val lineWidth = 2.dp.toPx()
                    when (level) {
                        CautionLevel.INFO -> {
                            // Circled "i" mark
                            drawCircle(
                                color = iconColor,
                                radius = size.minDimension / 2f,
                                style = Stroke(width = lineWidth)
                            )
                            // Positions are fractions of the drawing area. The Canvas below is
                            // 24dp wide and 22dp tall after its top padding, so this dot's center
                            // sits 6.6dp down.
                            drawCircle(
                                color = iconColor,
                                radius = 2.dp.toPx(),
                                center = Offset(size.width / 2f, size.height * 0.3f)
                            )
                            // The stem runs from 50% to 75% of the height, which is 11dp to 16.5dp
                            // on the 22dp-tall area, below the dot.
                            drawLine(
                                color = iconColor,
                                start = Offset(size.width / 2f, size.height * 0.5f),
                                end = Offset(size.width / 2f, size.height * 0.75f),
                                strokeWidth = 2.5.dp.toPx()
                            )
                        }
                        CautionLevel.WARNING, CautionLevel.CRITICAL -> {
                            // Caution triangle with exclamation mark
                            val polygon = Path().apply {
                                // Every vertex is inset 2dp from its nearest edges. The 2dp stroke
                                // is centered on the path, so it stays inside the canvas bounds.
                                moveTo(size.width / 2f, 2.dp.toPx())
                                lineTo(2.dp.toPx(), size.height - 2.dp.toPx())
                                lineTo(size.width - 2.dp.toPx(), size.height - 2.dp.toPx())
                                close()
                            }
                            drawPath(
                                path = polygon,
                                color = iconColor,
                                style = Stroke(width = lineWidth)
                            )
                            // The exclamation stem spans 40% to 65% of the height (8.8dp to 14.3dp
                            // on a 22dp area). The dot below it is centered at 80% (17.6dp).
                            drawLine(
                                color = iconColor,
                                start = Offset(size.width / 2f, size.height * 0.4f),
                                end = Offset(size.width / 2f, size.height * 0.65f),
                                strokeWidth = 2.5.dp.toPx()
                            )
                            drawCircle(
                                color = iconColor,
                                radius = 2.dp.toPx(),
                                center = Offset(size.width / 2f, size.height * 0.8f)
                            )
                        }
                    }
                }
            }

            // size(24.dp) comes before the padding, so the 2dp top padding shrinks the drawing
            // area to 24 by 22dp. Its minDimension is then 22dp, which gives the INFO circle an
            // 11dp radius.
            Canvas(
                modifier = Modifier
                    .size(24.dp)
                    .padding(top = 2.dp)
                    .then(
                        if (level == CautionLevel.CRITICAL) {
                            Modifier.breathingGlow(0.5f)
                        } else {
                            // An empty Modifier leaves the chain unchanged for the INFO and
                            // WARNING levels.
                            Modifier
                        }
                    ),
                onDraw = onDraw
            )
            Spacer(modifier = Modifier.width(16.dp))

            // weight(1f) gives the text column all the width left after the 24dp icon and the 16dp
            // spacer, so long text wraps instead of overflowing the row.
            Column(modifier = Modifier.weight(1f)) {
                // The title matches the icon color at every level, since INFO's icon color is also
                // SandCream.
                Text(
                    text = title,
                    style = Typography.titleMedium.copy(
                        color = if (level == CautionLevel.INFO) SandCream else iconColor,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.2.sp,
                        fontSize = 15.sp
                    )
                )
                Spacer(modifier = Modifier.height(6.dp))
                // INFO messages use the secondary text color, while WARNING and CRITICAL messages
                // use the primary one.
                Text(
                    text = message,
                    style = Typography.bodyMedium.copy(
                        color = if (level == CautionLevel.INFO) TextSecondary else TextPrimary,
                        fontSize = 13.sp,
                        lineHeight = 20.sp
                    )
                )
            }
        }
    }
}
