package com.caltatix.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.caltatix.app.ui.theme.HeroNumberStyle
import com.caltatix.app.ui.theme.OutlineCharcoal
import com.caltatix.app.ui.theme.SageGreen
import com.caltatix.app.ui.theme.TerracottaPrimary
import com.caltatix.app.ui.theme.TextPrimary

/**
 * A ring filled clockwise from the top to progress (1 and above is full), with text in the middle.
 */
@Composable
fun CircularProgressRing(
    progress: Float,
    text: String,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val stroke = Stroke(width = 14.dp.toPx(), cap = StrokeCap.Round)
            drawCircle(color = OutlineCharcoal, radius = (size.minDimension - stroke.width) / 2f, style = Stroke(stroke.width))
            drawArc(
                color = if (progress >= 1f) TerracottaPrimary else SageGreen,
                startAngle = -90f,
                sweepAngle = 360f * progress.coerceIn(0f, 1f),
                useCenter = false,
                topLeft = Offset(stroke.width / 2f, stroke.width / 2f),
                size = Size(size.minDimension - stroke.width, size.minDimension - stroke.width),
                style = stroke
            )
        }
        Text(text = text, style = HeroNumberStyle.copy(color = TextPrimary))
    }
}
