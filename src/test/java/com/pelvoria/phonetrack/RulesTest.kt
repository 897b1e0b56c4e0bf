/*
 * Unit tests for the app's pure rule objects, with no Android runtime involved. Most tests map
 * several inputs through one call and compare the whole list or pair at once, so one assertion
 * covers every edge case. A failure shows all results together.
 */
package com.pelvoria.phonetrack

import com.pelvoria.phonetrack.ApprovalState.*
import com.pelvoria.phonetrack.SmsCommand.*
import com.pelvoria.phonetrack.StreamActivityLogic.currentState
import com.pelvoria.phonetrack.StreamState.*
import org.junit.Assert.*
import org.junit.Test

class RulesTest {
    /**
     * Ten hours in milliseconds, so offsets such as now - 5_400_000 stay positive.
     */
    private val now = 36_000_000L
    /**
     * Every parse uses "WHERE" as the keyword, so the case and prefix tests below depend on it.
     */
    private fun parse(body: String) = SmsCommandParser.parse(body, "WHERE")

    /**
     * Activity 59_999 ms old still counts, but 60_000 ms old does not. The last flag alone yields
     * Sending even with zero timestamps.
     */
    @Test fun streamStateKeysOffFreshActivity() = assertEquals(
        listOf(Inactive, Both, Receiving, Sending),
        listOf(currentState(0, 0, now, false), currentState(now - 59_999, now, now, false), currentState(now, now - 60_000, now, false), currentState(0, 0, now, true)),
    )

    @Test fun subscriptionViews() {
        // Expires in 89 minutes of a 4-hour span, so the progress is 89/240. 1500 meters reads as
        // 1.5km.
        val fresh = Subscription("+1", 5, 1500, 4, now + 89 * 60_000, 0.0, 0.0, 0)
        val sent = Subscription("+2", 10, 0, 2, now + 60_000, 1.0, 2.0, now - 5_400_000)
        assertEquals(SubscriptionView("+1", "every 5min · moves of 1.5km+", 89 / 240f, "1h 29min left", "of 4h", null), SubscriptionView.of(fresh, now))
        assertEquals("every 10min · any movement" to "1h 30min ago", SubscriptionView.of(sent, now).run { cadence to sentAgo })
        // A subscription expiring exactly at now is dropped, and +2 sorts ahead of +1.
        assertEquals(listOf("+2", "+1"), SubscriptionView.active(listOf(fresh, sent, fresh.copy(expiresAt = now)), now).map { it.number })
    }

    /**
     * Pending entries come out with the higher third field first: c (3) before a (1).
     */
    @Test fun knownNumbersSplitWithPendingNewestFirst() = with(
        KnownNumbers.split(listOf(ApprovalEntry("a", PENDING, 1), ApprovalEntry("b", APPROVED, 2), ApprovalEntry("c", PENDING, 3), ApprovalEntry("d", BLOCKED, 4))),
    ) { assertEquals(listOf("c", "a", "b", "d"), (pending + approved + blocked).map { it.number }) }

    @Test fun statusSummary() {
        val summary = StatusSummary.from(true, true, false, true, false)
        val all = listOf(StatusSummary.from(false, true, true, true, true), StatusSummary.from(true, true, true, true, true), summary)
        assertEquals(listOf("Paused", "Active", "Needs attention"), all.map { it.headline })
        assertEquals(listOf(StatusFix.RequestLocation, StatusFix.OpenLocationSettings), summary.items.filter { !it.ok }.map { it.fix })
    }

    @Test fun parsesEachCommandIgnoringCase() = assertEquals(
        listOf(OneShot, Last, Unsubscribe, Help, Help, Subscribe(SubscribeParams(5, 0, 2)), null, null),
        listOf("where", "Where last", " WHERE  unsubscribe ", "WHERE HELP", "WHERE now", "WHERE subscribe 5 0 2", "WHEREVER LAST", "hi WHERE").map(::parse),
    )

    /**
     * "1.5" fails as usage, so meters must be a whole number.
     */
    @Test fun subscribeErrors() {
        val usage = "Usage: WHERE SUBSCRIBE <minutes> <meters> <hours>"
        assertEquals(
            listOf(usage, usage, "Minutes must be at least 1", "Meters must be 0 or more", "Hours must be at least 1"),
            listOf("5 100", "5 1.5 2", "0 100 2", "5 -1 2", "5 100 0").map { (parse("WHERE SUBSCRIBE $it") as InvalidSubscribe).message },
        )
    }

    /**
     * With a limit of 2, the third call is refused with a notice and the fourth silently. An hour
     * later a fresh window allows again.
     */
    @Test fun rateLimitNoticesOnceAWindowThenRestarts() {
        var state = mapOf<String, RateWindow>()
        fun check(at: Long) = RateLimiter.check(state, NUMBER, at, 2).also { state = it.state }.run { allowed to sendNotice }
        assertEquals(listOf(true to false, true to false, false to true, false to false, true to false), listOf(0L, 1, 2, 3, 3_600_000).map(::check))
    }

    /**
     * DEFAULT adds accuracy and battery lines above the link, and LINK_ONLY drops both.
     */
    @Test fun replyCarriesTheChosenFields() {
        val link = "https://www.openstreetmap.org/?mlat=37.77490&mlon=-122.41940#map=16/37.77490/-122.41940"
        assertEquals("Accuracy: 5m\nBattery: 85%\n$link", ReplyText.format(SAMPLE_FIX, ReplyOptions.DEFAULT))
        assertEquals(link, ReplyText.format(SAMPLE_FIX, ReplyOptions.LINK_ONLY))
        assertEquals("Battery: 85%\n$link", ReplyText.format(SAMPLE_FIX, ReplyOptions(battery = true)))
    }
}
