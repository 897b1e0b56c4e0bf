/*
 * The three checked SUBSCRIBE numbers: minutes, meters and hours.
 */
package com.pelvoria.phonetrack

data class SubscribeParams(val freqMinutes: Int, val distMeters: Int, val durationHours: Int)
