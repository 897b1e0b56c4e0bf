package com.pelvoria.phonetrack

import com.pelvoria.phonetrack.ApprovalState.*
import com.pelvoria.phonetrack.StreamActivityLogic.currentState
import org.junit.Assert.assertEquals
import org.junit.Test

class MainRulesTest {
    private val hour = 3_600_000L

    @Test fun streamStateKeysOffFreshActivity() {
        val now = 1_000_000L
        assertEquals(StreamState.Inactive, currentState(0, 0, now, false))
        assertEquals(StreamState.Both, currentState(now - 59_999, now - 1, now, false))
        assertEquals(StreamState.Receiving, currentState(now - 1, now - 60_000, now, false))
        assertEquals(StreamState.Sending, currentState(0, 0, now, true))
    }

    @Test fun subscriptionViews() {
        val now = 10 * hour
        val fresh = Subscription("+1", 5, 1500, 4, now + 89 * 60_000, 0.0, 0.0, 0)
        val sent = Subscription("+2", 10, 0, 2, now + 30 * 60_000, 1.0, 2.0, now - 5_400_000)
        val gone = fresh.copy(number = "+3", expiresAt = now)
        assertEquals(
            SubscriptionView("+1", "every 5min · moves of 1.5km+", 89 / 240f, "1h 29min left", "of 4h", null),
            SubscriptionView.of(fresh, now),
        )
        assertEquals(listOf("+2", "+1"), SubscriptionView.active(listOf(fresh, sent, gone), now).map { it.number })
        with(SubscriptionView.of(sent, now)) {
            assertEquals("every 10min · any movement", cadence)
            assertEquals("1h 30min ago", sentAgo)
        }
        assertEquals(0f, SubscriptionView.of(gone, now + hour).fraction)
        assertEquals("less than a minute left", SubscriptionView.of(gone, now + hour).leftText)
    }

    @Test fun knownNumbersSplitWithPendingNewestFirst() {
        val split = KnownNumbers.split(
            listOf(ApprovalEntry("a", PENDING, 1), ApprovalEntry("b", APPROVED, 2), ApprovalEntry("c", PENDING, 3), ApprovalEntry("d", BLOCKED, 4)),
        )
        assertEquals(listOf("c", "a"), split.pending.map { it.number })
        assertEquals(listOf("b"), split.approved.map { it.number })
        assertEquals(listOf("d"), split.blocked.map { it.number })
    }

    @Test fun statusSummaryHeadlineAndFixes() {
        assertEquals("Paused", StatusSummary.from(false, true, true, true, true).headline)
        assertEquals("Active", StatusSummary.from(true, true, true, true, true).headline)
        val summary = StatusSummary.from(true, true, false, true, false)
        assertEquals("Needs attention", summary.headline)
        assertEquals(listOf(StatusFix.RequestLocation, StatusFix.OpenLocationSettings), summary.items.filter { !it.ok }.map { it.fix })
    }
}
