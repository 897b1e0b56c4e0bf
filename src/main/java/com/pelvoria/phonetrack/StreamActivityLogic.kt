package com.pelvoria.phonetrack

/**
 * Pure decision logic for the streams panel (no android.* / time calls — `now` and the
 * state are passed in).
 */
object StreamActivityLogic {

    /** How long after the last relevant event a direction still counts as live. */
    const val ACTIVITY_WINDOW_MS = 60_000L

    /**
     * Live stream state at [now], from the timestamps of the last inbound arrival and
     * outbound location send. Keys off FRESH ACTIVITY, so an old outbound send and an old
     * inbound arrival both read Inactive. An active subscription counts as sending even if
     * `lastSendAt` is still 0.
     */
    fun currentState(lastReceiveAt: Long, lastSendAt: Long, now: Long, hasActiveSubscription: Boolean): StreamState {
        // Strict less-than means an event exactly 60,000 ms old no longer counts as receiving.
        val receiving = (now - lastReceiveAt) < ACTIVITY_WINDOW_MS
        // An active subscription short-circuits the check, so a stale or zero lastSendAt still
        // reads as sending.
        val sendingArmed = hasActiveSubscription || (now - lastSendAt) < ACTIVITY_WINDOW_MS
        return when {
            sendingArmed && receiving -> StreamState.Both
            sendingArmed -> StreamState.Sending
            receiving -> StreamState.Receiving
            else -> StreamState.Inactive
        }
    }
}
