package com.caltatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltatix.app.ui.theme.LocalLobeTokens

/**
 * The frame of the Analytics and Settings tabs, as DashboardScreen lays out its own: the fixed
 * background glow behind a scrolling column that keeps clear of the header and the nav bar.
 */
@Composable
internal fun TabPage(
    paddingValues: PaddingValues,
    modifier: Modifier,
    spacing: Dp,
    content: @Composable ColumnScope.() -> Unit
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(600.dp)
                .background(LocalLobeTokens.current.backgroundGlow)
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = 24.dp,
                    top = paddingValues.calculateTopPadding(),
                    end = 24.dp,
                    bottom = paddingValues.calculateBottomPadding() + 24.dp
                ),
            verticalArrangement = Arrangement.spacedBy(spacing),
            content = content
        )
    }
}
