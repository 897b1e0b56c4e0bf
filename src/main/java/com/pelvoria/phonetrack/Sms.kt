/*
 * Sends SMS through the default SMS subscription and turns a platform Location into a formatted
 * location reply.
 */
package com.pelvoria.phonetrack

import android.content.Context
import android.location.Location
import android.os.BatteryManager
import android.telephony.*
import kotlin.math.roundToInt

internal fun Context.sendSms(to: String, body: String) {
    val sms = getSystemService(SmsManager::class.java)!!.createForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId())
    // divideMessage splits a long body into parts so one multipart send carries it.
    sms.sendMultipartTextMessage(to, null, sms.divideMessage(body), null, null)
}

/** Sends [location] as the reply options say, and marks the outbound send. */
internal fun Context.sendLocation(to: String, location: Location, fromReply: Boolean) {
    val battery = getSystemService(BatteryManager::class.java)!!.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    // Accuracy is rounded to whole meters, so 12.6 becomes 13.
    val fix = LocationFix(location.latitude, location.longitude, location.accuracy.roundToInt(), location.time, battery, fromReply)
    sendSms(to, ReplyText.format(fix, store.replyOptions.value))
    // The stamp marks the hand-off to the SMS manager.
    store.lastSendAt.value = System.currentTimeMillis()
}
