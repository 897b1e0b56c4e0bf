/*
 * Result of RateLimiter.check: reply allowed, notice due, and updated per-sender windows.
 */
package com.pelvoria.phonetrack

internal data class RateDecision(
    val allowed: Boolean,
    val sendNotice: Boolean,
    val state: Map<String, RateWindow>,
)
