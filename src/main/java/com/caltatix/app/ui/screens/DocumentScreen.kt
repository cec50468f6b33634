package com.caltatix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltatix.app.ui.theme.Typography

/**
 * A titled page of text with an optional footer, shown in the About sheet.
 */
@Composable
fun DocumentScreen(
    title: String,
    text: String,
    modifier: Modifier = Modifier,
    footer: @Composable () -> Unit = ComposableSingletonsDocumentScreen.emptyFooter
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        Text(text = title, style = Typography.headlineMedium)
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = text, style = Typography.bodyLarge)
        footer()
    }
}
