package com.caltatix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.components.AppSourceBreakdownCard
import com.caltatix.app.ui.components.CautionCard
import com.caltatix.app.ui.components.CautionLevel
import com.caltatix.app.ui.components.WeeklyBarChart
import com.caltatix.app.ui.components.WeeklyRecapCard
import com.caltatix.app.ui.theme.EditorialSans
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.TextSecondary
import com.caltatix.app.ui.theme.Typography
import com.caltatix.app.ui.theme.glassSurface
import com.caltatix.app.ui.theme.staggeredFadeIn
import com.caltatix.app.ui.viewmodel.DashboardViewModel

@Composable
fun AnalyticsScreen(
    viewModel: DashboardViewModel,
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier
) {
    val weeklyChartData by viewModel.weeklyChartData.collectAsState()
    val weeklyRecap by viewModel.weeklyRecap.collectAsState()
    val appUsageBreakdown by viewModel.appUsageBreakdown.collectAsState()
    val deviceUsageStats by viewModel.deviceUsageStats.collectAsState()
    val todayWhoDose by viewModel.todayWhoDose.collectAsState()

    // Today's sound dose against the WHO allowance sets the caution level.
    val dosePercent = todayWhoDose.toInt()
    val (cautionLevel, cautionTitle) = when {
        todayWhoDose >= 100f -> CautionLevel.CRITICAL to "Safe dose exceeded"
        todayWhoDose >= 50f -> CautionLevel.WARNING to "Half your safe dose used"
        else -> CautionLevel.INFO to "Within your safe dose"
    }

    TabPage(paddingValues, modifier, 24.dp) {
        WeeklyBarChart(data = weeklyChartData, modifier = Modifier.staggeredFadeIn(0))
        WeeklyRecapCard(recapData = weeklyRecap, modifier = Modifier.staggeredFadeIn(1))
        CautionCard(
            level = cautionLevel,
            title = cautionTitle,
            message = "Today you have used $dosePercent% of the WHO safe daily sound dose (80 dB for 40 hours a week).",
            modifier = Modifier.staggeredFadeIn(2)
        )
        AppSourceBreakdownCard(appUsage = appUsageBreakdown, modifier = Modifier.staggeredFadeIn(3))

        // Device usage, most used first
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .staggeredFadeIn(4)
                .glassSurface()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = "DEVICE USAGE", style = Typography.labelMedium.copy(color = TextSecondary, fontSize = 10.sp))
            deviceUsageStats.forEach { device ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = device.deviceName, color = TextPrimary, fontSize = 14.sp, fontFamily = EditorialSans)
                    Text(
                        text = "${device.totalMinutesUsed}m · ${device.sessionCount} sessions",
                        color = TextSecondary,
                        fontSize = 13.sp,
                        fontFamily = EditorialSans
                    )
                }
            }
        }
    }
}
