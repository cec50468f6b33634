/*
 * Renders a card that summarizes listening time per app: a header, then either a prompt when there
 * is no usage or a stacked colour bar followed by a legend list. The bar and the list both read
 * the first five entries of the same list, in the same order, and choose colours by the same
 * index, so each legend dot matches its bar segment. The caller supplies the list in display
 * order, since nothing here sorts or filters it.
 */
package com.caltatix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.theme.EditorialSans
import com.caltatix.app.ui.theme.EditorialSerif
import com.caltatix.app.ui.theme.glassSurface
import com.caltatix.app.ui.theme.PlumPurple
import com.caltatix.app.ui.theme.SageGreen
import com.caltatix.app.ui.theme.StormBlue
import com.caltatix.app.ui.theme.TerracottaPrimary
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.TextSecondary
import com.caltatix.app.ui.theme.Typography
import com.caltatix.app.ui.theme.WarmApricot
import com.caltatix.app.ui.viewmodel.DashboardViewModel

/**
 * Colours are picked by item position modulo the list size, and at most five items are drawn, so
 * each shown item gets its own colour.
 */
private val sourceColors = listOf(SageGreen, WarmApricot, TerracottaPrimary, StormBlue, PlumPurple)

/**
 * Item percentage is treated as a fraction of one, as the multiplication by 100 in the legend
 * shows.
 */
@Composable
fun AppSourceBreakdownCard(
    appUsage: List<DashboardViewModel.AppUsageItem>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .glassSurface()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "LISTENING SOURCES",
            style = Typography.labelMedium.copy(
                color = TextSecondary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        )

        Text(
            text = "Where your ears spend time",
            color = TextPrimary,
            fontSize = 20.sp,
            fontFamily = EditorialSerif
        )

        // An empty list shows only the prompt, so neither the bar nor the legend is built.
        if (appUsage.isEmpty()) {
            Text(
                text = "Connect your earbuds to start tracking app usage.",
                color = TextSecondary,
                fontSize = 14.sp,
                fontFamily = EditorialSans
            )
        } else {
            // Stacked bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Weights are relative, so the segments share the full width among the shown items
                // only: percentages 0.5 and 0.25 give two-thirds and one-third of the bar.
                // Modifier.weight rejects values that are not positive, so a zero or negative
                // percentage becomes a thin 0.01 weight instead of failing.
                appUsage.take(5).forEachIndexed { i, item ->
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(if (item.percentage > 0f) item.percentage else 0.01f)
                            .background(sourceColors[i % sourceColors.size])
                    )
                }
            }

            // This adds to the column's 16dp spacing, giving 20dp between the bar and the list.
            Spacer(modifier = Modifier.height(4.dp))

            // List
            appUsage.take(5).forEachIndexed { index, item ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This uses the same index-modulo lookup as the bar segment for this item,
                        // which keeps the two colours paired.
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .clip(CircleShape)
                                .background(sourceColors[index % sourceColors.size])
                        )
                        Text(
                            text = item.appName,
                            color = TextPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = EditorialSans
                        )
                    }
                    // Both numbers are truncated rather than rounded, so 12.9 minutes at 0.257
                    // shows as "12m · 25%".
                    Text(
                        text = "${item.durationMinutes.toInt()}m · ${(item.percentage * 100).toInt()}%",
                        color = TextSecondary,
                        fontSize = 13.sp,
                        fontFamily = EditorialSans
                    )
                }
            }
        }
    }
}
