/*
 * Shows a long toast saying an export to Documents succeeded.
 */
package com.caltatix.app.ui.viewmodel

import android.widget.Toast

internal suspend fun DashboardViewModel.showExportSuccessToast() {
    Toast.makeText(app, "Exported to Documents", Toast.LENGTH_LONG).show()
}
