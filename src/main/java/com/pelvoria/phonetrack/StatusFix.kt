package com.pelvoria.phonetrack

/**
 * What the fix action for a status item that isn't granted does: request a permission,
 * or open the location settings.
 */
enum class StatusFix { RequestSms, RequestLocation, RequestBgLocation, OpenLocationSettings }
