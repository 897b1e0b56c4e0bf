/*
 * Formats meters briefly: 950 gives 950m, 1500 gives 1.5km, 2000 gives 2km.
 */
package com.pelvoria.phonetrack

import java.util.Locale

internal object DistanceFormat {
    fun compact(meters: Int): String =
        if (meters < 1000) "${meters}m" else "%.1f".format(Locale.US, meters / 1000.0).removeSuffix(".0") + "km"
}
