package com.pelvoria.phonetrack

import java.util.Locale

internal object DistanceFormat {
    fun compact(meters: Int): String =
        if (meters < 1000) "${meters}m" else String.format(Locale.US, "%.1f", meters / 1000.0).removeSuffix(".0") + "km"
}
