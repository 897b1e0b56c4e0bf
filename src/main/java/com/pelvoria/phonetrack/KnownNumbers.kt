/*
 * Splits entries into three lists by state; pending ones are sorted newest request first, while
 * approved and blocked keep the stored order.
 */
package com.pelvoria.phonetrack

data class KnownNumbers(val pending: List<ApprovalEntry>, val approved: List<ApprovalEntry>, val blocked: List<ApprovalEntry>) {
    companion object {
        fun split(entries: List<ApprovalEntry>): KnownNumbers {
            fun of(state: ApprovalState) = entries.filter { it.state == state }
            return KnownNumbers(of(ApprovalState.PENDING).sortedByDescending { it.lastRequestAt }, of(ApprovalState.APPROVED), of(ApprovalState.BLOCKED))
        }
    }
}
