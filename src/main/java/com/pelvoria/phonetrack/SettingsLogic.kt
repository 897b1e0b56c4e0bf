/*
 * Defines one fixed LocationFix with constant coordinates, accuracy, battery and timestamp.
 */
package com.pelvoria.phonetrack

internal val SAMPLE_FIX = LocationFix(
    lat = 37.7749,
    lon = -122.4194,
    accuracyMeters = 5,
    timeMillis = 1_760_000_000_000L,
    batteryPercent = 85,
    fromReply = false,
)
