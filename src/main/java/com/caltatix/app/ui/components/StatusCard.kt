/*
 * Renders a device status card and its indicator chips from connection flags and audio readings
 * passed in by the caller. StatusCard picks one of three states in a fixed priority, tracking when
 * isConnected is set, standby when only isPhysicallyConnected is set, and offline otherwise. It
 * uses that state for the background tint, status pill, headline, description and chips. Each chip
 * is drawn by StatusChip, which takes an optional icon or pulsing dot, a label and an optional
 * accent color.
 */
package com.caltatix.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.caltatix.app.ui.theme.LocalLobeTokens
import com.caltatix.app.ui.theme.AlertRed
import com.caltatix.app.ui.theme.glassSurface
import com.caltatix.app.ui.theme.pressScale
import com.caltatix.app.ui.theme.pulsingScale
import com.caltatix.app.ui.theme.SageGreen
import com.caltatix.app.ui.theme.TerracottaPrimary
import com.caltatix.app.ui.theme.TerracottaRed
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.Typography

@Composable
fun StatusCard(
    isConnected: Boolean,
    isPhysicallyConnected: Boolean = false,
    deviceName: String?,
    deviceAddress: String?,
    activeSessionDurationMillis: Long,
    activeVolumePercent: Int = 0,
    estimatedDbSpl: Float = 0f,
    modifier: Modifier = Modifier
) {
    // The theme tokens are read only for the offline background, so the default card tint follows
    // the current token set.
    val tokens = LocalLobeTokens.current

    // Dynamic styling based on pairing/connection state
    val targetBgColor = when {
        // isConnected is checked first, so it wins even when isPhysicallyConnected is also true;
        // the pill, headline and description branches below use the same order.
        isConnected -> MaterialTheme.colorScheme.secondary.copy(alpha = 0.2f)
        isPhysicallyConnected -> Color(0xFFFFB74D).copy(alpha = 0.15f) // Orange-ish for Paired but Paused
        else -> tokens.glassSurface // Default glass
    }

    // Animate background color changes smoothly
    val animatedBgColor by animateColorAsState(
        targetValue = targetBgColor,
        animationSpec = tween(durationMillis = 500),
        label = "statusBgColor"
    )

    // The text color is the same in all three states; only alpha changes per element.
    val textColor = TextPrimary

    // The animated tint comes after glassSurface in the modifier chain, and padding comes last, so
    // the tint covers the whole card while the content sits 24dp inside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .pressScale()
            .glassSurface()
            .background(animatedBgColor)
            .padding(24.dp)
    ) {
        Column {
            // Title Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "DEVICE STATUS",
                    style = Typography.labelMedium.copy(
                        color = textColor.copy(alpha = 0.5f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                
                // Small status pill — three distinct states
                val connectedColor = Color(0xFF00AD57) // Green — actively tracking
                val standbyColor = Color(0xFFFFB74D) // Orange — paired but paused
                // Unlike the background, the pill text and colors switch at once with no
                // animation.
                val statusText = when {
                    isConnected -> "Tracking"
                    isPhysicallyConnected -> "Standby"
                    else -> "Offline"
                }
                val pillTextColor = when {
                    isConnected -> connectedColor
                    isPhysicallyConnected -> standbyColor
                    else -> textColor.copy(alpha = 0.6f)
                }
                val pillBgColor = when {
                    isConnected -> connectedColor.copy(alpha = 0.25f)
                    isPhysicallyConnected -> standbyColor.copy(alpha = 0.25f)
                    else -> textColor.copy(alpha = 0.1f)
                }
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(pillBgColor)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = statusText,
                        style = Typography.labelMedium.copy(
                            color = pillTextColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Large specific headline
            val headline = when {
                // If deviceName is null, the headline falls back to "Not Connected" even while
                // tracking or in standby.
                isConnected && deviceName != null -> deviceName
                isPhysicallyConnected && deviceName != null -> deviceName
                else -> "Not Connected"
            }

            Text(
                text = headline,
                style = Typography.displayMedium.copy(
                    color = textColor,
                    fontSize = 32.sp,
                    lineHeight = 32.sp
                )
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Supporting description line showing duration tracking
            val description = when {
                isConnected -> {
                    // Integer division floors to whole minutes, so 125000 ms shows "2 mins" and
                    // anything under 60000 ms shows "0 mins".
                    val mins = activeSessionDurationMillis / (1000 * 60)
                    "Currently tracking your session ($mins mins active)."
                }
                isPhysicallyConnected -> "Media is paused. Your session tracking is on standby."
                else -> "Connect your earbuds to track your listening duration automatically."
            }

            Text(
                text = description,
                style = Typography.bodyLarge.copy(
                    color = textColor.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    lineHeight = 22.sp
                )
            )

            // Volume warning tip
            if (isConnected && activeVolumePercent > 60) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "⚠️ Volume is above 60%. Please lower it to protect your hearing.",
                    style = Typography.labelMedium.copy(
                        color = AlertRed,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Indicator chips row
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Audio State chip
                StatusChip(
                    icon = Icons.Default.Headset,
                    label = "Audio",
                    isActive = isConnected || isPhysicallyConnected,
                    contentColor = textColor
                )

                // System/Volume chip
                if (activeVolumePercent > 0) {
                    // Check if we have the microphone permission for dB readings
                    val context = LocalContext.current
                    // The permission is checked again on every composition of this branch, so a
                    // permission granted later shows up on the next recomposition.
                    val hasRecordPermission = ContextCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.RECORD_AUDIO
                    ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                    
                    // The dB estimate only changes the accent color and is never shown as text.
                    // For example, 95 gives AlertRed, 85 gives TerracottaRed, and 79.9 gives
                    // SageGreen.
                    val readingColor = if (hasRecordPermission) {
                        when {
                            estimatedDbSpl >= 90f -> AlertRed
                            estimatedDbSpl >= 80f -> TerracottaRed
                            else -> SageGreen
                        }
                    } else {
                        // Without the microphone permission, the dB estimate is ignored and the
                        // chip stays SageGreen.
                        SageGreen
                    }
                    // With the permission the label is just the percent, for example "45%".
                    // Without it, the label reads "45% Volume".
                    val labelStr = if (hasRecordPermission) "$activeVolumePercent%" else "$activeVolumePercent% Volume"

                    // This chip appears whenever the volume is above zero, whatever the connection
                    // state.
                    StatusChip(
                        icon = Icons.AutoMirrored.Filled.VolumeUp,
                        label = labelStr,
                        isActive = true,
                        contentColor = textColor,
                        accentColor = readingColor
                    )
                } else {
                    // This chip is the fallback when the volume is zero or negative. It passes
                    // isActive = true, so its dot always pulses.
                    StatusChip(
                        icon = null,
                        label = "System",
                        isActive = true,
                        contentColor = textColor,
                        showDot = true
                    )
                }
            }
        }
    }
}

/**
 * Draws a pill-shaped chip with an optional icon or dot before a label. The icon takes precedence
 * over showDot, and with neither only the label is shown. An accentColor, when given, replaces the
 * default text color and icon tint. isActive only changes the dot's color and pulsing; it has no
 * effect on chips that show an icon.
 */
@Composable
fun StatusChip(
    icon: ImageVector?,
    label: String,
    isActive: Boolean,
    contentColor: Color,
    showDot: Boolean = false,
    accentColor: Color? = null
) {
    // The accent is used as given; without it, the content color is used at 0.95 alpha.
    val textColorToUse = accentColor ?: contentColor.copy(alpha = 0.95f)

    // clip comes before background, so the tint is cut to the capsule shape; padding comes after,
    // so the tint spans the padded area.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(contentColor.copy(alpha = 0.08f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            // The icon has no content description, so screen readers rely on the label text that
            // follows it.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = accentColor ?: contentColor.copy(alpha = 0.9f)
            )
            // The 8dp spacer is added only when an icon or dot is present, so a label-only chip
            // has no leading gap.
            Spacer(modifier = Modifier.width(8.dp))
        } else if (showDot) {
            // An active dot is TerracottaPrimary and pulses. An inactive dot is gray and static,
            // because the pulsing modifier is swapped for an empty Modifier.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (isActive) TerracottaPrimary else Color.Gray)
                    .then(if (isActive) Modifier.pulsingScale() else Modifier)
            )
            Spacer(modifier = Modifier.width(8.dp))
        }

        Text(
            text = label,
            style = Typography.titleMedium.copy(
                color = textColorToUse,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
