package com.caltatix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.theme.EditorialSans
import com.caltatix.app.ui.theme.OutlineCharcoal
import com.caltatix.app.ui.theme.SageGreen
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.TextSecondary
import com.caltatix.app.ui.theme.Typography
import com.caltatix.app.ui.theme.glassSurface

/**
 * One bar per day, its height relative to the longest day of the week, with the day's label under
 * it and its duration over it.
 */
@Composable
fun WeeklyBarChart(
    data: List<BarChartData>,
    modifier: Modifier = Modifier
) {
    val longest = data.maxOfOrNull { it.durationMinutes } ?: 0f
    Column(
        modifier = modifier.fillMaxWidth().glassSurface().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(text = "LAST 7 DAYS", style = Typography.labelMedium.copy(color = TextSecondary, fontSize = 10.sp))
        Row(
            modifier = Modifier.fillMaxWidth().height(180.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            data.forEach { day ->
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.Bottom)
                ) {
                    Text(text = day.formattedDuration, color = TextSecondary, fontSize = 10.sp, fontFamily = EditorialSans)
                    Box(
                        modifier = Modifier
                            .width(18.dp)
                            .heightIn(min = 4.dp)
                            .fillMaxHeight(if (longest > 0f) (day.durationMinutes / longest) * 0.7f else 0f)
                            .background(if (day.durationMinutes > 0f) SageGreen else OutlineCharcoal, RoundedCornerShape(6.dp))
                    )
                    Text(text = day.dayLabel, color = TextPrimary, fontSize = 11.sp, fontFamily = EditorialSans)
                }
            }
        }
    }
}
