package com.pelvoria.phonetrack

import android.app.Service
import android.content.Intent

class SmsLocationService : Service() {
    override fun onBind(intent: Intent?) = null
}
