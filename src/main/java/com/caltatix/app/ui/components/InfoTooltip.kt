/*
 * Shows a small info icon that opens a text bubble when tapped, laid over the surrounding layout.
 * One remembered boolean drives it: the icon's click sets it true, which brings the Popup into
 * composition. The Popup's dismiss callback, fired by back press or a click outside, sets it false
 * and removes the Popup.
 */
package com.caltatix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.caltatix.app.ui.theme.DarkBackground
import com.caltatix.app.ui.theme.TerracottaRed

/**
 * Callers supply the text. The modifier applies to the outer Box that anchors the popup, and
 * iconColor only tints the icon.
 */
@Composable
fun InfoTooltip(
    tooltipText: String,
    modifier: Modifier = Modifier,
    iconColor: Color = Color.Gray
) {
    // Starts hidden. Since it is kept with remember rather than rememberSaveable, an open tooltip
    // closes after a configuration change.
    var isTooltipVisible by remember { mutableStateOf(false) }

    // Use TopStart alignment so the icon stays at its place
    // and the tooltip becomes an overlay.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The clickable area is only the 14 dp icon itself.
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = "Info",
            modifier = Modifier
                .size(14.dp)
                .clickable {
                    // Clicking while the tooltip is shown just sets true again, so the icon never
                    // hides it; only the Popup's dismissal does.
                    isTooltipVisible = true
                },
            tint = iconColor
        )

        // The Popup exists only while the flag is true, so hiding disposes it rather than making
        // it invisible.
        if (isTooltipVisible) {
            // Use Popup for overlay behavior
            Popup(
                alignment = Alignment.BottomCenter,
                onDismissRequest = { isTooltipVisible = false },
                properties = PopupProperties(
                    focusable = false, // Non-focusable to not trap input
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                // Modifier order matters here. The 24 dp padding sits outside the background and
                // border, while the 10 dp padding sits inside them. widthIn caps the bubble at 160
                // dp, so longer text wraps.
                Box(
                    modifier = Modifier
                        .padding(bottom = 24.dp) // Offset so it appears above the icon
                        .widthIn(max = 160.dp)
                        .background(DarkBackground, RoundedCornerShape(8.dp))
                        .border(1.dp, TerracottaRed, RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    // This 2 dp adds to the 10 dp above, so the text sits 12 dp inside the border.
                    Text(
                        text = tooltipText,
                        modifier = Modifier.padding(2.dp),
                        color = Color.LightGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Thin
                    )
                }
            }
        }
    }
}
