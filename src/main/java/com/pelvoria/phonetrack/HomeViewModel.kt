package com.pelvoria.phonetrack

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    private val store = app.store
    val enabled: StateFlow<Boolean> = store.enabled
    val approvalEntries: StateFlow<List<ApprovalEntry>> = store.approvals
    val subscriptions: StateFlow<List<Subscription>> = store.subscriptions
    val lastReceiveAt: StateFlow<Long> = store.lastReceiveAt
    val lastSendAt: StateFlow<Long> = store.lastSendAt
    private val _locked = MutableStateFlow(hasPin)
    val locked: StateFlow<Boolean> = _locked
    val hasPin get() = store.pin.value.isNotEmpty()

    fun setEnabled(enabled: Boolean) = store.update { this.enabled.value = enabled }

    fun setNumberState(number: String, state: ApprovalState) =
        store.update { approvals.value = approvals.value.map { if (it.number == number) it.copy(state = state) else it } }

    fun cancelSubscription(number: String) = store.update { subscriptions.value = subscriptions.value.filter { it.number != number } }

    /** Makes the streams panel show [state] until its timestamps go stale. */
    fun debugSimulateStream(state: StreamState) {
        val now = System.currentTimeMillis()
        store.lastSendAt.value = if (state.sendsOutbound) now else 0
        store.lastReceiveAt.value = if (state.receivesInbound) now else 0
    }

    /** Saving a PIN locks the app. */
    fun setPin(pin: String) {
        store.update { this.pin.value = pin }
        _locked.value = true
    }

    fun unlock(pin: String): Boolean = (pin == store.pin.value).also { if (it) _locked.value = false }

    fun lock() { _locked.value = true }
}
