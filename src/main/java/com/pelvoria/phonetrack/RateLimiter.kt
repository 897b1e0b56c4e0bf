package com.pelvoria.phonetrack

// Pure fixed-window rate limiter: at most [limit] replies per sender per [windowMs].
// Extra senders get a single notice per window, then total silence.
internal object RateLimiter {
    fun check(
        state: Map<String, RateWindow>,
        key: String,
        now: Long,
        limit: Int,
        windowMs: Long = 3_600_000L,
    ): RateDecision {
        // Prune abandoned windows so the map can't grow without bound.
        val pruned = state.filterValues { now - it.start < 2 * windowMs }
        // A window older than windowMs, or starting after now, restarts at now with zero count.
        val current = pruned[key]
            ?.takeIf { now - it.start in 0 until windowMs }
            ?: RateWindow(start = now, count = 0, noticed = false)

        return if (current.count < limit) {
            RateDecision(
                allowed = true,
                sendNotice = false,
                state = pruned + (key to current.copy(count = current.count + 1)),
            )
        } else {
            // Over the limit the count stays put, and only the first refusal per window sends a
            // notice.
            RateDecision(
                allowed = false,
                sendNotice = !current.noticed,
                state = pruned + (key to current.copy(noticed = true)),
            )
        }
    }
}
