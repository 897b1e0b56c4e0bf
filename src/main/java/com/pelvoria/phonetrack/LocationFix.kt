package com.pelvoria.phonetrack

/** [fromReply]: it answers a request, not a stream update. */
data class LocationFix(
    val lat: Double,
    val lon: Double,
    val accuracyMeters: Int,
    val timeMillis: Long,
    val batteryPercent: Int,
    val fromReply: Boolean,
)
