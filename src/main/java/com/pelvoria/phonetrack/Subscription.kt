package com.pelvoria.phonetrack

/** A timed location stream; the last* fields stay 0 until the first send. */
data class Subscription(
    val number: String,
    val freqMinutes: Int,
    val distMeters: Int,
    val durationHours: Int,
    val expiresAt: Long,
    val lastLat: Double,
    val lastLon: Double,
    val lastSentAt: Long,
)
