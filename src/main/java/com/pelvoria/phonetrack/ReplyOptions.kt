package com.pelvoria.phonetrack

// Which fields an outgoing location reply carries.
// Default is accuracy + battery + OSM link; "link only" carries just the OSM link.
internal data class ReplyOptions(
    val coords: Boolean = false,
    val accuracy: Boolean = false,
    val battery: Boolean = false,
    val time: Boolean = false,
    val geo: Boolean = false,
    val osm: Boolean = false,
) {
    /**
     * Counts every toggle, so a non-location field alone makes this true.
     */
    val hasAny: Boolean get() = count > 0
    val count: Int get() = listOf(coords, accuracy, battery, time, geo, osm).count { it }

    // Location links/coords among the toggles; at least one must be on to send a position.
    val locationCount: Int get() = listOf(coords, geo, osm).count { it }
    /**
     * False when only accuracy, battery or time are on, since those carry no position.
     */
    val hasLocation: Boolean get() = locationCount > 0

    // Keep the body carrying a position: if the location toggles would all go off, fall
    // back to the OSM link alone.
    fun normalized(): ReplyOptions = if (hasLocation) this else copy(osm = true)

    companion object {
        val DEFAULT = ReplyOptions(accuracy = true, battery = true, osm = true)
        val LINK_ONLY = ReplyOptions(osm = true)
    }
}
