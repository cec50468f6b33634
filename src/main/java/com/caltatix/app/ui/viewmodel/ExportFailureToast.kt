/*
 * Shows a long toast with the exception's localized message after a failed export.
 */
package com.caltatix.app.ui.viewmodel

import android.widget.Toast

internal suspend fun DashboardViewModel.showExportFailureToast(e: Exception) {
    Toast.makeText(app, "Export failed: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
}
