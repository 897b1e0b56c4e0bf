/*
 * Builds the status headline and a four-item checklist, each item paired with the fix that repairs
 * it.
 */
package com.pelvoria.phonetrack

data class StatusSummary(val headline: String, val items: List<Item>) {
    data class Item(val label: String, val ok: Boolean, val fix: StatusFix)

    companion object {
        fun from(enabled: Boolean, sms: Boolean, location: Boolean, bgLocation: Boolean, locationServices: Boolean): StatusSummary {
            val items = listOf(
                Item("SMS permission", sms, StatusFix.RequestSms),
                Item("Location permission", location, StatusFix.RequestLocation),
                Item("Background location", bgLocation, StatusFix.RequestBgLocation),
                Item("Location services", locationServices, StatusFix.OpenLocationSettings),
            )
            // Paused wins over failing checks: disabled with every check passing gives Paused, and
            // enabled with background location missing gives Needs attention.
            val headline = when {
                !enabled -> "Paused"
                items.any { !it.ok } -> "Needs attention"
                else -> "Active"
            }
            return StatusSummary(headline, items)
        }
    }
}
