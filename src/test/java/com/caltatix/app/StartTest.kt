package com.caltatix.app

import android.Manifest
import androidx.activity.compose.setContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatix.app.service.HearingHealthService
import com.caltatix.app.ui.theme.LobeTheme
import com.caltatix.app.ui.theme.TextPrimaryLight
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule(order = 0)
    val appRule = AppTestRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsDashboardGreetingAndRequestsTheTrackingService() {
        rule.onNodeWithText("Guest!", substring = true).assertExists()
        rule.onNodeWithText("Lobe").assertExists()
        val started = shadowOf(rule.activity.application).nextStartedService
        assertEquals(HearingHealthService::class.java.name, started.component?.className)
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO),
            shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList()
        )
    }

    @Test
    fun navBarAndAvatarSwitchTabsAndTheHeaderTitleFollows() {
        rule.onNodeWithText("Analytics").performClick()
        rule.onNodeWithText("LAST 7 DAYS").assertExists()
        rule.onAllNodesWithText("Analytics").assertCountEquals(2)
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Profile").assertExists()
        rule.onNodeWithText("Dashboard").performClick()
        rule.onNodeWithText("Lobe").assertExists()
        // The avatar is the one clickable without a text or a description.
        rule.onNode(
            hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        ).performClick()
        rule.onNodeWithText("Profile").assertExists()
    }

    @Test
    fun lightModeTextTakesTheDarkTextColour() {
        var colour = Color.Unspecified
        rule.runOnUiThread { rule.activity.setContent { LobeTheme { colour = LocalTextStyle.current.color } } }
        rule.waitForIdle()
        assertEquals(TextPrimaryLight, colour)
    }
}
