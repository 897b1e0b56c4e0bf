/*
 * Per-sender window for RateLimiter: start time, replies counted, notice already sent.
 */
package com.pelvoria.phonetrack

internal data class RateWindow(
    val start: Long,
    val count: Int,
    val noticed: Boolean,
)
