package com.pelvoria.phonetrack

/** Outcome of parsing a SUBSCRIBE body. */
sealed class SubscribeResult {
    data class Ok(val params: SubscribeParams) : SubscribeResult()

    /**
     * Parsing failed, and message holds the text saying why.
     */
    data class Error(val message: String) : SubscribeResult()
}
