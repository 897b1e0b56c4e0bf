package com.pelvoria.phonetrack

/**
 * One outbound-stream line on the streams page — pure display data, computed in
 * [of]. No android.* / Compose types.
 *
 * [fraction] is the time-remaining bar 1.0 (just subscribed) -> 0.0 (about to
 * end); [leftText]/[totalText] are the two labels flanking that bar
 * ("89m left" … "of 4h" — relative-time left on the left, the total duration
 * on the right); [sentAgo] is null when nothing has gone out yet. */
data class SubscriptionView(
    val number: String,
    val cadence: String,
    val fraction: Float,
    val leftText: String,
    val totalText: String,
    val sentAgo: String?,
) {
    companion object {
        /** Still-active subscriptions only, shortest time left first, every one of them. */
        fun active(subs: List<Subscription>, now: Long): List<SubscriptionView> =
            subs.filter { it.expiresAt > now }
                .sortedBy { it.expiresAt }
                .map { of(it, now) }

        fun of(sub: Subscription, now: Long): SubscriptionView {
            // Total duration in ms, e.g. 4h -> 14,400,000.
            val total = sub.durationHours * 3_600_000L
            // Clamped so an expired subscription shows zero left, never a negative amount.
            val left = (sub.expiresAt - now).coerceAtLeast(0)
            // A zero duration gives an empty bar instead of dividing by zero. For example, 89m
            // left of 4h is 5,340,000 / 14,400,000 ≈ 0.37.
            val fraction = if (total > 0) (left.toFloat() / total).coerceIn(0f, 1f) else 0f
            // A distance of zero or less means any movement triggers a send.
            val trigger = if (sub.distMeters <= 0) "any movement"
                else "moves of ${DistanceFormat.compact(sub.distMeters)}+"
            return SubscriptionView(
                number = sub.number,
                cadence = "every ${sub.freqMinutes}min · $trigger",
                fraction = fraction,
                leftText = RelativeTime.left(left),
                totalText = "of ${sub.durationHours}h",
                // Only a recorded fix is reported; the seeded "0,0" placeholder must not
                // render as a last update that never happened.
                sentAgo = if (sub.lastLat == 0.0 && sub.lastLon == 0.0) null
                    else RelativeTime.ago(now, sub.lastSentAt),
            )
        }
    }
}
