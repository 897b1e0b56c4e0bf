/*
 * Foreground service that answers one-shot requests with a single GPS fix and streams fixes to
 * live subscriptions. listen, run on start, after each one-shot answer, on each fix and every
 * minute while streams live, drops expired subscriptions, asks GPS for their shortest interval and
 * distance, and stops the service once nothing is live and no one-shot waits.
 */
package com.pelvoria.phonetrack

import android.app.*
import android.content.Intent
import android.location.*
import android.location.LocationManager.GPS_PROVIDER
import android.os.*

/** Answers each "sender" and feeds live subscriptions; stops when neither is left. */
class SmsLocationService : Service(), LocationListener {
    // Senders awaiting a one-shot fix; the service will not stop while any remain.
    private val waiting = mutableSetOf<String>()
    // Last requested interval in ms and distance in m, so unchanged needs are not registered
    // again.
    private var request: Pair<Long, Float>? = null
    private val handler = Handler(Looper.getMainLooper())
    private val locations get() = getSystemService(LocationManager::class.java)!!

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel("location", "Location", NotificationManager.IMPORTANCE_LOW))
        // Runs on every start, since a service started with startForegroundService must enter the
        // foreground promptly.
        startForeground(1, Notification.Builder(this, "location").setSmallIcon(android.R.drawable.ic_menu_mylocation).setContentText("Sharing location").build())
        // A sticky restart passes a null intent, which only resumes listening.
        intent?.getStringExtra("sender")?.let { sender ->
            waiting += sender
            locations.getCurrentLocation(GPS_PROVIDER, null, mainExecutor) { location ->
                waiting -= sender
                location?.let { sendLocation(sender, it, true) }
                listen()
            }
        }
        listen()
        return START_STICKY
    }

    private fun listen() {
        handler.removeCallbacksAndMessages(null)
        val now = System.currentTimeMillis()
        val live = store.subscriptions.value.filter { it.expiresAt > now }
        if (live.size < store.subscriptions.value.size) store.update { subscriptions.value = live }
        if (live.isNotEmpty()) {
            // Streams of 5 min/100 m and 10 min/0 m give 300000 ms and 0 m.
            val wanted = live.minOf { it.freqMinutes } * 60_000L to live.minOf { it.distMeters }.toFloat()
            if (wanted != request) locations.requestLocationUpdates(GPS_PROVIDER, wanted.first, wanted.second, this, mainLooper)
            request = wanted
            handler.postDelayed(::listen, 60_000) // a still phone gets no update: look again for ended streams
            return
        }
        locations.removeUpdates(this)
        request = null
        if (waiting.isEmpty()) stopSelf()
    }

    override fun onLocationChanged(location: Location) {
        listen()
        val now = System.currentTimeMillis()
        for (sub in store.subscriptions.value) {
            // A first send ignores timing and distance, since the zeroed last position means
            // nothing yet.
            val first = sub.lastSentAt == 0L
            val distance = FloatArray(1).also { Location.distanceBetween(sub.lastLat, sub.lastLon, location.latitude, location.longitude, it) }[0]
            val due = first || now - sub.lastSentAt >= sub.freqMinutes * 60_000L
            val moved = first || sub.distMeters <= 0 || distance >= sub.distMeters
            if (!due || !moved) continue
            sendLocation(sub.number, location, false)
            val sent = sub.copy(lastLat = location.latitude, lastLon = location.longitude, lastSentAt = now)
            store.update { subscriptions.value = subscriptions.value.map { if (it.number == sub.number) sent else it } }
        }
    }
}
