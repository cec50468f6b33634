package com.caltatix.app.ui.screens

import androidx.compose.runtime.Composable

/**
 * Shared composable lambda instances used by DocumentScreen.
 */
internal object ComposableSingletonsDocumentScreen {
    /**
     * Empty content slot.
     */
    internal val emptyFooter: @Composable () -> Unit = {}
}
