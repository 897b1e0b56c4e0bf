/*
 * One sender number, its approval state, and when it last asked.
 */
package com.pelvoria.phonetrack

data class ApprovalEntry(val number: String, val state: ApprovalState, val lastRequestAt: Long)
