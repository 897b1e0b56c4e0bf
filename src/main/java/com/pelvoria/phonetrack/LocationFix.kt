package com.pelvoria.phonetrack

import android.content.Context
import android.location.Location
import android.os.BatteryManager
import kotlin.math.roundToInt

/** One position to report; [fromReply] is true when it answers a request, false for a stream update. */
data class LocationFix(
    val lat: Double,
    val lon: Double,
    val accuracyMeters: Int,
    val timeMillis: Long,
    val batteryPercent: Int,
    val fromReply: Boolean,
) {
    companion object {
        fun of(context: Context, location: Location, fromReply: Boolean) = LocationFix(
            location.latitude,
            location.longitude,
            location.accuracy.roundToInt(),
            location.time,
            context.getSystemService(BatteryManager::class.java)!!.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
            fromReply,
        )
    }
}
