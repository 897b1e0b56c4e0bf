/*
 * The three states a sender number can hold in the approval list.
 */
package com.pelvoria.phonetrack

enum class ApprovalState { PENDING, APPROVED, BLOCKED }
