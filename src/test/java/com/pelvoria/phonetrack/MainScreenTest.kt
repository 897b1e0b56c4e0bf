package com.pelvoria.phonetrack

import android.Manifest.permission.RECEIVE_SMS
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val store get() = rule.activity.store
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun enterPin(pin: String) {
        rule.onNodeWithText("PIN").performTextReplacement(pin)
        click("OK")
    }

    @Test fun startsWithEmptyHint() {
        rule.onNodeWithText("No requests yet", substring = true).assertExists()
    }

    @Test fun switchTurnsTrackingOnAndItStaysOn() {
        rule.onNode(isToggleable()).performClick()
        rule.activityRule.scenario.recreate()
        rule.onNode(isToggleable()).assertIsOn()
        assertTrue(Store(rule.activity).enabled.value)
    }

    @Test fun fixAsksForSmsPermission() {
        rule.onAllNodesWithText("Fix")[0].performClick()
        assertTrue(RECEIVE_SMS in shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
    }

    @Test fun simulateStepsThePanel() {
        Settings.Global.putFloat(rule.activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        rule.onNodeWithContentDescription("Inactive").assertExists()
        click("Simulate")
        rule.onNodeWithContentDescription("Sending").assertExists()
    }

    @Test fun pendingNumberIsApprovedThenBlocked() {
        store.update { approvals.value = listOf(ApprovalEntry("+15550001", ApprovalState.PENDING, System.currentTimeMillis())) }
        rule.onNodeWithText("Approve").performScrollTo().performClick()
        rule.onNodeWithText("Send location").assertExists()
        rule.onNodeWithText("Block").performScrollTo().performClick()
        rule.onNodeWithText("Blocked").assertExists()
        assertEquals(ApprovalState.BLOCKED, store.approvals.value.single().state)
    }

    @Test fun pinGuardsTheSwitch() {
        rule.onNodeWithContentDescription("Set PIN").performClick()
        click("OK")
        rule.onNodeWithText("Enter a PIN").assertExists()
        enterPin("1234")
        rule.onNode(isToggleable()).performClick()
        enterPin("0000")
        rule.onNodeWithText("Wrong PIN").assertExists()
        assertFalse(store.enabled.value)
        enterPin("1234")
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test fun demoSwitchesStateWithItsButtons() {
        rule.runOnUiThread { rule.activity.setContent { MaterialTheme { StreamStatusDemo() } } }
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false // the demo's rings animate without end
        for (state in listOf("Sending", "Both")) {
            click(state)
            ShadowLooper.idleMainLooper() // the click is posted to the main looper
            rule.mainClock.advanceTimeByFrame()
            rule.onAllNodesWithText(state).assertCountEquals(2) // the indicator and its filled button
        }
        rule.onAllNodesWithText("Sending").assertCountEquals(1)
    }
}
