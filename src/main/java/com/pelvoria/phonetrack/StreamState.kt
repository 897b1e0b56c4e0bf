package com.pelvoria.phonetrack

/**
 * Live state of the streams panel: which directions (outbound sending, inbound receiving)
 * are currently active. [Inactive] means neither.
 */
enum class StreamState {
    Inactive, Sending, Receiving, Both;

    /**
     * Both counts in each direction check, so callers test per direction.
     */
    val sendsOutbound: Boolean get() = this == Sending || this == Both
    val receivesInbound: Boolean get() = this == Receiving || this == Both
    val isActive: Boolean get() = this != Inactive
}
