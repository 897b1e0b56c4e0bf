/*
 * Builds an SMS reply from a fix, one line per enabled option in a fixed order; Locale.US keeps a
 * dot in the five-decimal coordinates, so 1.5 becomes 1.50000.
 */
package com.pelvoria.phonetrack

import java.text.SimpleDateFormat
import java.util.*

internal object ReplyText {
    fun format(fix: LocationFix, options: ReplyOptions): String {
        val on = options.normalized()
        val lat = "%.5f".format(Locale.US, fix.lat)
        val lon = "%.5f".format(Locale.US, fix.lon)
        // takeIf turns each disabled line into null and listOfNotNull drops it.
        return listOfNotNull(
            "$lat,$lon".takeIf { on.coords },
            "Accuracy: ${fix.accuracyMeters}m".takeIf { on.accuracy },
            "Battery: ${fix.batteryPercent}%".takeIf { on.battery },
            "Time: ${SimpleDateFormat("HH:mm", Locale.US).format(Date(fix.timeMillis))}".takeIf { on.time },
            "geo:$lat,$lon".takeIf { on.geo },
            "https://www.openstreetmap.org/?mlat=$lat&mlon=$lon#map=16/$lat/$lon".takeIf { on.osm },
        ).joinToString("\n")
    }
}
