/*
 * Loads every flow once from the "store" shared preferences and, after each change made in update,
 * writes all saved fields back in one batch. Lists are kept as one line per row with
 * comma-separated fields, and reply options as six booleans in a fixed order.
 */
package com.pelvoria.phonetrack

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow

/** The app's state; all but the timestamps and rate windows persist, so change them inside [update]. */
internal class Store(context: Context) {
    private val prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE)
    /**
     * A missing key reads as no rows.
     */
    private fun rows(key: String) = prefs.getString(key, "")!!.lines().filter { it.isNotEmpty() }.map { it.split(',') }

    val enabled = MutableStateFlow(prefs.getBoolean("enabled", false))
    val pin = MutableStateFlow(prefs.getString("pin", "")!!)
    val approvals = MutableStateFlow(rows("approvals").map { ApprovalEntry(it[0], ApprovalState.valueOf(it[1]), it[2].toLong()) })
    /**
     * Eight fields, in the order update writes them.
     */
    val subscriptions = MutableStateFlow(rows("subscriptions").map {
        Subscription(it[0], it[1].toInt(), it[2].toInt(), it[3].toInt(), it[4].toLong(), it[5].toDouble(), it[6].toDouble(), it[7].toLong())
    })
    val keyword = MutableStateFlow(prefs.getString("keyword", "WHERE")!!)
    val replyOptions = MutableStateFlow(prefs.getString("reply", null)?.split(',')?.map { it.toBoolean() }
        ?.let { ReplyOptions(it[0], it[1], it[2], it[3], it[4], it[5]) } ?: ReplyOptions.DEFAULT)
    val lastReceiveAt = MutableStateFlow(0L)
    val lastSendAt = MutableStateFlow(0L)
    /**
     * Kept only in memory; the receiver replaces the whole map after each check.
     */
    var rates = mapOf<String, RateWindow>()

    fun cancelSubscription(number: String) = update { subscriptions.value = subscriptions.value.filter { it.number != number } }

    /**
     * Even a one-field change rewrites every saved field; apply writes in the background.
     */
    fun update(change: Store.() -> Unit) {
        change()
        prefs.edit()
            .putBoolean("enabled", enabled.value)
            .putString("pin", pin.value)
            .putString("approvals", approvals.value.joinToString("\n") { "${it.number},${it.state},${it.lastRequestAt}" })
            .putString("subscriptions", subscriptions.value.joinToString("\n") {
                // A fresh 5-minute, 100 m, 2-hour stream is stored as
                // number,5,100,2,expiresAt,0.0,0.0,0.
                listOf(it.number, it.freqMinutes, it.distMeters, it.durationHours, it.expiresAt, it.lastLat, it.lastLon, it.lastSentAt).joinToString(",")
            })
            .putString("keyword", keyword.value)
            .putString("reply", replyOptions.value.run { listOf(coords, accuracy, battery, time, geo, osm) }.joinToString(","))
            .apply()
    }
}
