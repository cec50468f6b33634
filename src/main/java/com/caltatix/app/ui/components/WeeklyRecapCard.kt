/*
 * Renders a read-only weekly summary card from a DashboardViewModel.WeeklyRecapModel, with no
 * state of its own and no callbacks. Each model field is placed straight into a Text, so all
 * calculation and formatting of the numbers must already be done by whoever builds the model. The
 * layout runs top to bottom: a title block, a row of two equal tiles for exposure and streak, a
 * panel of label/value rows for peak day and safety tier, and a centred footer line.
 */
package com.caltatix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.theme.CharcoalSurface
import com.caltatix.app.ui.theme.EditorialSans
import com.caltatix.app.ui.theme.EditorialSerif
import com.caltatix.app.ui.theme.glassSurface
import com.caltatix.app.ui.theme.OutfitFontFamily
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.TextSecondary
import com.caltatix.app.ui.theme.WarmApricot
import com.caltatix.app.ui.viewmodel.DashboardViewModel

/**
 * Stateless: Compose redraws the card only when the caller passes a new recapData or modifier.
 */
@Composable
fun WeeklyRecapCard(
    recapData: DashboardViewModel.WeeklyRecapModel,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so its size or placement rules sit outside
    // the glass surface. The 24dp padding comes after glassSurface, so it insets the content
    // inside that surface.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .glassSurface()
            .padding(24.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Inner spacing here is 4dp against the outer 20dp, which keeps the title and subtitle
        // visually grouped as one header.
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = "Lobe Weekly Recap",
                color = TextPrimary,
                fontSize = 24.sp,
                fontFamily = EditorialSerif
            )
            Text(
                text = "Your hearing health at a glance.",
                color = TextSecondary,
                fontSize = 14.sp,
                fontFamily = EditorialSans
            )
        }

        // Both tiles use weight(1f), so they split whatever width is left after the 12dp gap
        // equally; a 300dp row gives each tile (300 - 12) / 2 = 144dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // clip is placed before background so the charcoal fill follows the 16dp rounded
            // corners. The padding comes last so the text sits inside the filled area.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(CharcoalSurface)
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "TOTAL EXPOSURE",
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = EditorialSans,
                    letterSpacing = 1.sp
                )
                // No padding or rounding is applied to the numbers; a model holding 2 hours and 7
                // minutes shows "2h 7m".
                Text(
                    text = "${recapData.totalHours}h ${recapData.totalMinutes}m",
                    color = TextPrimary,
                    fontSize = 22.sp,
                    fontFamily = EditorialSerif
                )
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(CharcoalSurface)
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "SAFE STREAK",
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = EditorialSans,
                    letterSpacing = 1.sp
                )
                // The value is drawn in WarmApricot, while the exposure tile's value uses
                // TextPrimary, so the streak stands out from its neighbour.
                Text(
                    text = "${recapData.streakDays} Days 🔥",
                    color = WarmApricot,
                    fontSize = 22.sp,
                    fontFamily = EditorialSerif
                )
            }
        }

        // A full-width panel whose rows use SpaceBetween to pin each label to the left edge and
        // its value to the right edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(CharcoalSurface)
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "PEAK DAY",
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = EditorialSans,
                    letterSpacing = 1.sp
                )
                // The peak day and its minutes share one string; peakDayString "Tue" with 95
                // minutes renders as "Tue (95m)".
                Text(
                    text = "${recapData.peakDayString} (${recapData.peakDayMinutes}m)",
                    color = TextPrimary,
                    fontSize = 13.sp,
                    fontFamily = EditorialSans
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "HEARING SAFETY",
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = EditorialSans,
                    letterSpacing = 1.sp
                )
                // The tier text is shown exactly as the model supplies it, in SemiBold to set it
                // apart from the peak-day value above.
                Text(
                    text = recapData.safetyTier,
                    color = TextPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = EditorialSans
                )
            }
        }

        // Arrangement.Center centres the single footer text. It is the only text in the card that
        // uses OutfitFontFamily.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "app.example · protect your hearing",
                color = TextSecondary,
                fontSize = 11.sp,
                fontFamily = OutfitFontFamily,
                letterSpacing = 1.sp
            )
        }
    }
}
