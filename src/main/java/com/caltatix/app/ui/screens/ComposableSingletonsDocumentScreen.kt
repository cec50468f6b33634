package com.caltatix.app.ui.screens

import androidx.compose.runtime.Composable

/**
 * Shared composable lambda instances used by DocumentScreen.
 */
internal object `ComposableSingletons$DocumentScreenKt` {
    /**
     * Empty content slot.
     */
    internal val `lambda$_1808717896`: @Composable () -> Unit = {}
}
