/*
 * Passes the Store's flows to the screens and sends each edit through Store.update so it is saved,
 * while debugSimulateStream sets the unsaved timestamps directly. The lock flag lives only here,
 * so every new view model starts locked when a PIN is stored.
 */
package com.pelvoria.phonetrack

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.*

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    private val store = app.store
    val enabled: StateFlow<Boolean> = store.enabled
    val approvalEntries: StateFlow<List<ApprovalEntry>> = store.approvals
    val subscriptions: StateFlow<List<Subscription>> = store.subscriptions
    val lastReceiveAt: StateFlow<Long> = store.lastReceiveAt
    val lastSendAt: StateFlow<Long> = store.lastSendAt
    val keyword: StateFlow<String> = store.keyword
    internal val replyOptions: StateFlow<ReplyOptions> = store.replyOptions
    // hasPin is a getter with no backing field, so reading it here, above its declaration, already
    // works because store is set.
    private val _locked = MutableStateFlow(hasPin)
    val locked: StateFlow<Boolean> = _locked
    val hasPin get() = store.pin.value.isNotEmpty()

    fun setEnabled(enabled: Boolean) = store.update { this.enabled.value = enabled }

    // Only the entry with that number changes; an unknown number leaves the list as it was.
    fun setNumberState(number: String, state: ApprovalState) =
        store.update { approvals.value = approvals.value.map { if (it.number == number) it.copy(state = state) else it } }

    fun cancelSubscription(number: String) = store.cancelSubscription(number)

    fun setKeyword(keyword: String) = store.update { this.keyword.value = keyword }

    internal fun setReplyOptions(options: ReplyOptions) = store.update { replyOptions.value = options }

    fun debugSimulateStream(state: StreamState) {
        val now = System.currentTimeMillis()
        store.lastSendAt.value = if (state.sendsOutbound) now else 0
        store.lastReceiveAt.value = if (state.receivesInbound) now else 0
    }

    // Setting a PIN also locks at once, so the next guarded action asks for it.
    fun setPin(pin: String) {
        store.update { this.pin.value = pin }
        _locked.value = true
    }

    // Returns whether the PIN matched, and clears the lock only then.
    fun unlock(pin: String) = (pin == store.pin.value).also { if (it) _locked.value = false }

    fun lock() { _locked.value = true }
}
