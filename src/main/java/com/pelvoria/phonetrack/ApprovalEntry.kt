package com.pelvoria.phonetrack

/** A number that texted the keyword, what the owner decided, and when it last asked. */
data class ApprovalEntry(val number: String, val state: ApprovalState, val lastRequestAt: Long)
