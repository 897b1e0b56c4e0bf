/*
 * Parses each sender's joined SMS parts against the keyword and, with tracking on, acts on
 * commands. Blocked senders are ignored and unknown or pending ones are filed as pending without a
 * reply; approved senders pass a per-sender rate limit, then get an SMS reply or start
 * SmsLocationService.
 */
package com.pelvoria.phonetrack

import android.content.*
import android.location.LocationManager
import android.provider.Telephony
import androidx.core.content.ContextCompat

/**
 * In the tests ten requests per sender are answered, the eleventh gets the notice and the twelfth
 * nothing.
 */
private const val REPLIES_PER_HOUR = 10

/** Answers approved numbers' commands; unknown numbers wait for the owner. */
class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Grouping by address joins a multipart message from one sender into one body before
        // parsing.
        Telephony.Sms.Intents.getMessagesFromIntent(intent).groupBy { it.originatingAddress!! }.forEach { (sender, parts) ->
            val command = SmsCommandParser.parse(parts.joinToString("") { it.messageBody }, context.store.keyword.value)
            if (context.store.enabled.value && command != null) context.handle(sender, command)
        }
    }

    private fun Context.handle(sender: String, command: SmsCommand) {
        val now = System.currentTimeMillis()
        store.lastReceiveAt.value = now
        // Unknown or pending senders lose any old entry and gain a fresh pending one stamped now,
        // which moves them to the end of the list.
        when (store.approvals.value.find { it.number == sender }?.state) {
            ApprovalState.APPROVED -> {}
            ApprovalState.BLOCKED -> return
            else -> return store.update { approvals.value = approvals.value.filter { it.number != sender } + ApprovalEntry(sender, ApprovalState.PENDING, now) }
        }
        // Only approved senders reach the limiter; the new window state replaces the old in
        // memory.
        val decision = RateLimiter.check(store.rates, sender, now, REPLIES_PER_HOUR)
        store.rates = decision.state
        if (!decision.allowed) {
            if (decision.sendNotice) sendSms(sender, "Too many requests. Try again later.")
            return
        }
        val service = Intent(this, SmsLocationService::class.java)
        when (command) {
            SmsCommand.OneShot -> ContextCompat.startForegroundService(this, service.putExtra("sender", sender))
            SmsCommand.Last -> {
                val locations = getSystemService(LocationManager::class.java)!!
                val location = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (location == null) sendSms(sender, "No location yet") else sendLocation(sender, location, true)
            }
            SmsCommand.Help -> store.keyword.value.let { sendSms(sender, "Commands: $it, $it LAST, $it SUBSCRIBE <minutes> <meters> <hours>, $it UNSUBSCRIBE") }
            is SmsCommand.Subscribe -> with(command.params) {
                // Two hours expire 7200000 ms from now; the zeroed last fields mark the first
                // send.
                val subscription = Subscription(sender, freqMinutes, distMeters, durationHours, now + durationHours * 3_600_000L, 0.0, 0.0, 0)
                store.update { subscriptions.value = subscriptions.value.filter { it.number != sender } + subscription }
                ContextCompat.startForegroundService(this@handle, service)
            }
            is SmsCommand.InvalidSubscribe -> sendSms(sender, command.message)
            SmsCommand.Unsubscribe -> {
                store.cancelSubscription(sender)
                sendSms(sender, "Unsubscribed")
            }
        }
    }
}
