/*
 * Holds the settings screen's fixed composable content as vals of a singleton object, so each
 * lambda is built once and callers reuse the same instance. Colors taken from MaterialTheme are
 * read each time a lambda composes, so they follow the active theme. The other colors and styles
 * are fixed values from the app's theme package.
 */
package com.caltatix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltatix.app.ui.theme.EditorialSerif
import com.caltatix.app.ui.theme.TerracottaRed
import com.caltatix.app.ui.theme.Typography

/**
 * Shared composable lambda instances used by SettingsScreen.
 *
 * Includes:
 * - Button labels for the edit dialog (Cancel, Save)
 * - Title, message and button labels for the clear-data dialog
 * - The bottom sheet drag handle
 * - The "Visit Website" link
 */
internal object ComposableSingletonsSettingsScreen {
    /**
     * The RowScope receiver lets this fill a Material3 button's content slot. The 0.6f alpha on
     * onSurface keeps this label muted.
     */
    internal val editCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    /**
     * Fixed white, so unlike the cancel label it does not change with the color scheme.
     */
    internal val editSaveLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Save", color = Color.White)
    }

    /**
     * Bold terracotta text sets the confirm action apart from the muted cancel label.
     */
    internal val clearDataConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear Data",
            color = TerracottaRed,
            fontWeight = FontWeight.Bold
        )
    }

    internal val clearDataCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    /**
     * Copies headlineMedium from the app's Typography value, not MaterialTheme.typography, and
     * replaces only the size (22.sp) and the font family.
     */
    internal val clearDataTitle: @Composable () -> Unit = {
        Text(
            text = "Clear All Data?",
            style =
                Typography.headlineMedium.copy(
                    fontSize = 22.sp,
                    fontFamily = EditorialSerif
                )
        )
    }

    internal val clearDataMessage: @Composable () -> Unit = {
        Text(
            text = "This action cannot be undone. All your recorded listening sessions, historical stats, and logs will be permanently deleted.",
            style =
                Typography.bodyMedium.copy(
                    color =
                        MaterialTheme.colorScheme.onSurface.copy(
                            alpha = 0.7f
                        ),
                    lineHeight = 20.sp
                )
        )
    }

    /**
     * The opt-in is required because BottomSheetDefaults is an experimental Material3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val aboutDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * Emits a Spacer and a Text into the caller's layout, which arranges them. Because clickable
     * comes before padding, the 8.dp vertical padding is part of the tap area.
     */
    internal val visitWebsiteLink: @Composable () -> Unit = {
        val uriHandler = LocalUriHandler.current
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Visit Website",
            modifier =
                Modifier
                    .clickable { uriHandler.openUri("https://product-site.example") }
                    .padding(vertical = 8.dp),
            style =
                MaterialTheme.typography.bodyMedium.copy(
                    color = TerracottaRed,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
        )
    }
}
