/*
 * Formats millisecond spans as short English phrases for elapsed and remaining time.
 */
package com.pelvoria.phonetrack

// Turns epoch timestamps into relative phrasing.
internal object RelativeTime {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * Negative spans clamp to zero; e.g. 5,400,000 ms gives "1h 30min ago", while spans of a day
     * or more drop leftover hours.
     */
    fun ago(now: Long, then: Long): String {
        // Clamping makes a then later than now read as "just now".
        val delta = (now - then).coerceAtLeast(0L)
        return when {
            delta < MINUTE -> "just now"
            delta < HOUR -> "${delta / MINUTE}min ago"
            delta < DAY -> {
                val hours = delta / HOUR
                val minutes = (delta % HOUR) / MINUTE
                if (minutes == 0L) "${hours}h ago" else "${hours}h ${minutes}min ago"
            }
            else -> "${delta / DAY}d ago"
        }
    }

    /**
     * Unlike ago, there is no day unit here: 90,000,000 ms reads "25h left".
     */
    fun left(remainingMs: Long): String {
        val remaining = remainingMs.coerceAtLeast(0L)
        return when {
            remaining < MINUTE -> "less than a minute left"
            remaining < HOUR -> "${remaining / MINUTE}min left"
            else -> {
                val hours = remaining / HOUR
                val minutes = (remaining % HOUR) / MINUTE
                if (minutes == 0L) "${hours}h left" else "${hours}h ${minutes}min left"
            }
        }
    }
}
