package com.caltatix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.caltatix.app.ui.components.BoringAvatar
import com.caltatix.app.ui.theme.CharcoalSurface
import com.caltatix.app.ui.theme.EditorialSans
import com.caltatix.app.ui.theme.EditorialSerif
import com.caltatix.app.ui.theme.TextPrimary
import com.caltatix.app.ui.theme.TextSecondary
import com.caltatix.app.ui.theme.glassSurface
import com.caltatix.app.ui.theme.staggeredFadeIn
import com.caltatix.app.ui.viewmodel.DashboardViewModel

/**
 * The field that the edit dialog is open for; save returns false for a value it refuses.
 */
private class EditRequest(val title: String, val value: String, val save: (String) -> Boolean)

/**
 * The lambdas that capture nothing (dialog labels, drag handle, website link) are the vals of
 * ComposableSingletonsSettingsScreen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: DashboardViewModel,
    paddingValues: PaddingValues,
    navController: NavController,
    modifier: Modifier = Modifier
) {
    val username by viewModel.username.collectAsState()
    val dailyLimitMinutes by viewModel.dailyLimitMinutes.collectAsState()
    val breakThresholdMinutes by viewModel.breakThresholdMinutes.collectAsState()
    val enableBreakReminders by viewModel.enableBreakReminders.collectAsState()
    val enableTracking by viewModel.enableTracking.collectAsState()
    val activeDeviceName by viewModel.activeDeviceName.collectAsState()
    val activeDeviceAddress by viewModel.activeDeviceAddress.collectAsState()

    var editing by remember { mutableStateOf<EditRequest?>(null) }
    var showClearDialog by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    var calibrationOffset by remember { mutableFloatStateOf(0f) }
    LaunchedEffect(activeDeviceAddress) {
        calibrationOffset = activeDeviceAddress?.let { viewModel.calibrationOffset(it) } ?: 0f
    }
    val aboutText = "Lobe records how long you listen through Bluetooth and wired audio devices, " +
        "which app plays, and the estimated loudness, and reminds you to rest your ears. " +
        "Everything stays on this device."

    TabPage(paddingValues, modifier, 12.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().staggeredFadeIn(0),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BoringAvatar(username = username, size = 64.dp)
            Spacer(modifier = Modifier.width(16.dp))
            Text(text = username, color = TextPrimary, fontSize = 28.sp, fontFamily = EditorialSerif)
        }
        Spacer(modifier = Modifier.height(12.dp))

        SettingsRow("Username", username) {
            editing = EditRequest("Username", username) { value ->
                value.isNotBlank().also { if (it) viewModel.updateUsername(value.trim()) }
            }
        }
        SettingsRow("Daily limit", "$dailyLimitMinutes min") {
            editing = EditRequest("Daily limit (minutes)", "$dailyLimitMinutes") { value ->
                value.trim().toIntOrNull()?.takeIf { it > 0 }?.let { viewModel.updateDailyLimit(it) } != null
            }
        }
        SettingsRow("Break reminder after", "$breakThresholdMinutes min") {
            editing = EditRequest("Break threshold (minutes)", "$breakThresholdMinutes") { value ->
                value.trim().toIntOrNull()?.takeIf { it > 0 }?.let { viewModel.updateBreakThreshold(it) } != null
            }
        }
        val address = activeDeviceAddress
        if (address == null) {
            SettingsRow("Calibration offset", "No device connected", onClick = null)
        } else {
            SettingsRow("Calibration offset", "${activeDeviceName ?: address}: $calibrationOffset dB") {
                editing = EditRequest("Calibration offset (dB)", "$calibrationOffset") { value ->
                    value.trim().toFloatOrNull()?.let {
                        viewModel.saveCalibration(address, it)
                        calibrationOffset = it
                    } != null
                }
            }
        }
        SettingsRow(
            "Break reminders",
            if (enableBreakReminders) "On" else "Off",
            trailing = { Switch(checked = enableBreakReminders, onCheckedChange = { viewModel.setBreakReminders(it) }) },
            onClick = null
        )
        SettingsRow(
            "Tracking",
            if (enableTracking) "On" else "Off",
            trailing = { Switch(checked = enableTracking, onCheckedChange = { viewModel.setTrackingEnabled(it) }) },
            onClick = null
        )
        SettingsRow("Export data", "Save your sessions as CSV in Documents") { viewModel.exportData() }
        SettingsRow("Clear all data", "Delete every recorded session") { showClearDialog = true }
        SettingsRow("About", "What Lobe records") { showAbout = true }
    }

    editing?.let { request ->
        var text by remember(request) { mutableStateOf(request.value) }
        AlertDialog(
            onDismissRequest = { editing = null },
            confirmButton = {
                Button(
                    onClick = { if (request.save(text)) editing = null },
                    content = ComposableSingletonsSettingsScreen.editSaveLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { editing = null },
                    content = ComposableSingletonsSettingsScreen.editCancelLabel
                )
            },
            title = { Text(text = request.title) },
            text = { OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true) }
        )
    }

    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.clearAllData()
                        showClearDialog = false
                    },
                    content = ComposableSingletonsSettingsScreen.clearDataConfirmLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearDialog = false },
                    content = ComposableSingletonsSettingsScreen.clearDataCancelLabel
                )
            },
            title = ComposableSingletonsSettingsScreen.clearDataTitle,
            text = ComposableSingletonsSettingsScreen.clearDataMessage
        )
    }

    if (showAbout) {
        ModalBottomSheet(
            onDismissRequest = { showAbout = false },
            containerColor = CharcoalSurface,
            dragHandle = ComposableSingletonsSettingsScreen.aboutDragHandle
        ) {
            DocumentScreen(
                title = "About Lobe",
                text = aboutText,
                footer = ComposableSingletonsSettingsScreen.visitWebsiteLink
            )
        }
    }
}

/**
 * A settings line with its title and current value; tapping it runs onClick, and trailing (a
 * Switch) sits at its end.
 */
@Composable
private fun SettingsRow(
    title: String,
    value: String,
    trailing: @Composable (() -> Unit)? = null,
    onClick: (() -> Unit)?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(16.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = TextPrimary, fontSize = 15.sp, fontFamily = EditorialSans)
            Text(
                text = value,
                color = TextSecondary,
                fontSize = 13.sp,
                fontFamily = EditorialSans
            )
        }
        trailing?.invoke()
    }
}
