package com.caltatix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatix.app.service.HearingHealthService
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
    }
}
