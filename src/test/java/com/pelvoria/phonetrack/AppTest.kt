/*
 * Robolectric tests that run the real activity end to end: clicks go through the Compose rule,
 * incoming texts arrive as SMS_RECEIVED broadcasts built from raw PDUs, sent texts are read back
 * from the shadow SmsManager, and fixes go through the shadow LocationManager. Robolectric makes a
 * new Application for each test, so each starts with a new Store.
 */
package com.pelvoria.phonetrack

import android.Manifest.permission.*
import android.content.Intent
import android.location.*
import android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION
import android.telephony.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast

const val NUMBER = "+15550001"
/**
 * The link ReplyText builds for simulateLocation's default fix, latitude 1.5 and longitude 2.25,
 * at five decimals.
 */
const val LINK = "https://www.openstreetmap.org/?mlat=1.50000&mlon=2.25000#map=16/1.50000/2.25000"

/**
 * Turns tracking on and makes NUMBER the only entry, approved, saved through update.
 */
internal fun Store.approveNumber() = update {
    enabled.value = true
    approvals.value = listOf(ApprovalEntry(NUMBER, ApprovalState.APPROVED, 0))
}

/** An SMS_RECEIVED broadcast with a UCS-2 deliver PDU, as the phone sends it. */
fun receiveSms(body: String, from: String = NUMBER) {
    val digits = from.removePrefix("+")
    // The body as UTF-16BE hex, two digits per byte, so "WHERE" gives 20 digits.
    val text = body.toByteArray(Charsets.UTF_16BE).joinToString("") { "%02X".format(it) }
    // Pads an odd digit count with F and swaps each pair: 15550001 becomes 51550010, and 123
    // becomes 21F3.
    val swapped = digits.padEnd(digits.length + digits.length % 2, 'F').chunked(2).joinToString("") { it.reversed() }
    // The first %02X is the count of address digits and the second the body's byte count, 10 for
    // "WHERE".
    val pdu = "0004%02X91%s000862102131000000%02X%s".format(digits.length, swapped, text.length / 2, text)
        .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    shadowOf(getApplication()).grantPermissions(BROADCAST_SMS)
    getApplication().sendBroadcast(Intent(SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
    // Idling runs the receiver and anything it posted before the caller checks results.
    idleMainLooper()
}

/** The last SMS sent since the previous call, as "number: body", or null. */
fun sentSms(): String? = shadowOf(
    getApplication().getSystemService(SmsManager::class.java)!!.createForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()),
).run { lastSentMultipartTextMessageParams?.let { "${it.destinationAddress}: ${it.parts.joinToString("")}" }.also { clearLastSentMultipartTextMessageParams() } }

/**
 * With the defaults the fix matches LINK; the LAST tests also rely on it becoming the last known
 * location.
 */
fun simulateLocation(lat: Double = 1.5) {
    shadowOf(getApplication().getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 2.25; elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() })
    idleMainLooper()
}

abstract class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    internal val store get() = rule.activity.store
    fun node(text: String) = rule.onNodeWithText(text, substring = true)
    fun click(text: String) = node(text).performClick()
}

/** Starts the app and prints its screen (not a *Test, so `mvn test` leaves it out). */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    @Test fun start() = println(rule.onRoot().printToString())
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    private fun clickIcon(label: String) = rule.onNodeWithContentDescription(label).performClick()
    private fun enterPin(pin: String) = rule.onNodeWithText("PIN").performTextReplacement(pin).also { click("OK") }
    /**
     * Formats SAMPLE_FIX with the stored options and asserts that exact text is on screen, then
     * returns it.
     */
    private fun preview() = ReplyText.format(SAMPLE_FIX, store.replyOptions.value).also { node(it).assertExists() }

    @Test fun startsWithEmptyHint() {
        node("No requests yet").assertExists()
    }

    @Test fun switchTurnsTrackingOnAndItStaysOn() {
        rule.onNode(isToggleable()).performClick()
        rule.activityRule.scenario.recreate()
        rule.onNode(isToggleable()).assertIsOn()
        // A new Store read from preferences shows the switch state was saved, not only kept in
        // memory.
        assertTrue(Store(rule.activity).enabled.value)
    }

    @Test fun fixAsksForSmsPermission() {
        // All permissions start ungranted, so the first Fix belongs to the first item, SMS
        // permission.
        rule.onAllNodesWithText("Fix")[0].performClick()
        assertTrue(RECEIVE_SMS in shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
    }

    @Test fun simulateStepsThePanel() {
        // The indicator's description is the stream state name; Simulate moves it from Inactive to
        // Sending.
        rule.onNodeWithContentDescription("Inactive").assertExists()
        click("Simulate")
        rule.onNodeWithContentDescription("Sending").assertExists()
    }

    @Test fun pendingNumberIsApprovedThenBlocked() {
        store.update { approvals.value = listOf(ApprovalEntry(NUMBER, ApprovalState.PENDING, 0)) }
        node("Approve").performScrollTo().performClick()
        // Approve moves the entry to known numbers, whose Block then turns it into a blocked row.
        node("Block").performScrollTo().performClick()
        node("Blocked").assertExists()
    }

    @Test fun pinGuardsTheSwitchAndTheGear() {
        clickIcon("Set PIN")
        click("OK")
        // OK with an empty field shows the error and keeps the dialog open.
        node("Enter a PIN").assertExists()
        enterPin("1234")
        // Once locked the switch is guarded: a wrong PIN shows an error and leaves tracking off,
        // and the right one runs the held toggle.
        rule.onNode(isToggleable()).performClick()
        enterPin("0000")
        node("Wrong PIN").assertExists()
        assertFalse(store.enabled.value)
        enterPin("1234")
        rule.onNode(isToggleable()).assertIsOn()
        clickIcon("Lock")
        // The settings icon is guarded the same way, so the PIN must be entered again after Lock.
        clickIcon("App Settings")
        enterPin("1234")
        click("Back")
    }

    @Test fun sendLocationStartsTheServiceForTheNumber() {
        store.approveNumber()
        node("Send location").performScrollTo().performClick()
        // The started intent carries the number as its sender extra, the service's one-shot path.
        assertEquals(NUMBER, shadowOf(rule.activity.application).nextStartedService.getStringExtra("sender"))
        assertEquals("Location Shared", ShadowToast.getTextOfLatestToast())
    }

    @Test fun coordinatesShowInThePreviewAndInReplies() {
        store.approveNumber()
        clickIcon("App Settings")
        // A single click turns coordinates on, so both the preview and the real reply begin with
        // coordinates.
        click("Coordinates")
        assertTrue(preview().startsWith("37.77490,-122.41940\n"))
        simulateLocation()
        receiveSms("WHERE LAST")
        assertTrue(sentSms()!!.startsWith("$NUMBER: 1.50000,2.25000\n"))
    }

    @Test fun lastLocationFieldOffKeepsTheLinkAndLinkOnlyLeavesOnlyIt() {
        clickIcon("App Settings")
        click("OSM link")
        assertTrue(preview().endsWith("#map=16/37.77490/-122.41940"))
        click("Link only")
        assertEquals(ReplyText.format(SAMPLE_FIX, ReplyOptions(osm = true)), preview())
    }

    @Test fun newKeywordIsTheOneAnswered() {
        store.approveNumber()
        clickIcon("App Settings")
        // A blank keyword shows the error and leaves the stored WHERE in place.
        rule.onNode(hasSetTextAction()).performTextReplacement(" ")
        node("Enter a keyword").assertExists()
        assertEquals("WHERE", store.keyword.value)
        rule.onNode(hasSetTextAction()).performTextReplacement("FIND")
        // Once FIND is saved the old keyword gets no reply, and the new one matches in lower case.
        receiveSms("WHERE HELP")
        assertNull(sentSms())
        receiveSms("find help")
        assertTrue(sentSms()!!.startsWith("$NUMBER: Commands: FIND,"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SmsTest : AppTest() {
    private fun runStartedService() =
        Robolectric.buildService(SmsLocationService::class.java, shadowOf(getApplication()).nextStartedService).create().startCommand(0, 1).get()

    @Before fun approve() = store.approveNumber()

    @Test fun newNumberBecomesPendingWithoutReply() {
        receiveSms("where", "+15550002")
        node("+15550002").assertExists()
        assertNull(sentSms())
    }

    @Test fun helpRepliesTheCommands() {
        receiveSms("WHERE help")
        assertEquals("$NUMBER: Commands: WHERE, WHERE LAST, WHERE SUBSCRIBE <minutes> <meters> <hours>, WHERE UNSUBSCRIBE", sentSms())
    }

    @Test fun lastRepliesTheLastKnownLocation() {
        simulateLocation()
        receiveSms("WHERE LAST")
        assertTrue(sentSms()!!.endsWith(LINK))
    }

    @Test fun badSubscribeRepliesTheUsage() {
        // "x" is not a number, so the three words hold only two numbers.
        receiveSms("WHERE SUBSCRIBE 5 x 2")
        assertEquals("$NUMBER: Usage: WHERE SUBSCRIBE <minutes> <meters> <hours>", sentSms())
    }

    @Test fun subscribeAddsAStreamAndUnsubscribeRemovesIt() {
        receiveSms("WHERE SUBSCRIBE 5 100 2")
        node("every 5min · moves of 100m+").assertExists()
        // A subscribe start carries no sender extra, so the service only streams.
        assertNull(shadowOf(getApplication()).nextStartedService.getStringExtra("sender"))
        receiveSms("WHERE UNSUBSCRIBE")
        assertEquals("$NUMBER: Unsubscribed", sentSms())
        node("every 5min").assertDoesNotExist()
    }

    @Test fun blockedNumbersAndPausedTrackingGetNothing() {
        // The blocked sender is ignored and not re-added; with tracking paused the new sender is
        // not even filed, so one entry remains.
        store.update { approvals.value = listOf(ApprovalEntry(NUMBER, ApprovalState.BLOCKED, 0)) }
        receiveSms("WHERE HELP")
        store.update { enabled.value = false }
        receiveSms("WHERE HELP", "+15550002")
        assertNull(sentSms())
        assertEquals(1, store.approvals.value.size)
    }

    @Test fun eleventhRequestGetsTheNoticeAndTwelfthNothing() {
        repeat(10) { receiveSms("WHERE HELP") }
        // Ten requests are answered; this call clears the last reply so only later sends are seen.
        sentSms()
        receiveSms("WHERE HELP")
        assertEquals("$NUMBER: Too many requests. Try again later.", sentSms())
        receiveSms("WHERE HELP")
        assertNull(sentSms())
    }

    @Test fun oneShotRequestGetsTheCurrentLocation() {
        receiveSms("WHERE")
        runStartedService()
        simulateLocation()
        assertTrue(sentSms()!!.run { startsWith(NUMBER) && endsWith(LINK) })
        assertTrue(store.lastSendAt.value > 0)
    }

    @Test fun streamSendsWhenDueAndMoved() {
        receiveSms("WHERE SUBSCRIBE 5 100 2")
        node("nothing sent yet").assertExists()
        runStartedService()
        // The first fix sends at once, since nothing was sent before.
        simulateLocation()
        assertNotNull(sentSms())
        node("Sent just now").assertExists()
        // Latitude 2.0 lies about 55 km from the last sent point, far enough, but five minutes
        // have not passed.
        simulateLocation(2.0)
        assertNull(sentSms())
        // Moving lastSentAt back five minutes makes the stream due, so the next fix at 2.0 is
        // sent.
        store.update { subscriptions.value = subscriptions.value.map { it.copy(lastSentAt = it.lastSentAt - 300_000) } }
        idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES)
        simulateLocation(2.0)
        assertTrue(sentSms()!!.contains("mlat=2.00000"))
    }

    @Test fun expiredSubscriptionGetsNothingAndTheServiceStops() {
        receiveSms("WHERE SUBSCRIBE 5 100 2")
        val service = runStartedService()
        // An expiresAt of 1 is long past, so the next minute poll drops the stream and, with no
        // one-shot waiting, stops the service.
        store.update { subscriptions.value = subscriptions.value.map { it.copy(expiresAt = 1) } }
        idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES)
        assertTrue(shadowOf(service).isStoppedBySelf)
        simulateLocation()
        assertNull(sentSms())
    }
}
