package com.pelvoria.phonetrack

import android.provider.Settings
import org.robolectric.Shadows.shadowOf

/** The test phone: it serves the manifest's icon (Robolectric does not); animations are off. */
class TestApp : App() {
    override fun onCreate() {
        super.onCreate()
        shadowOf(packageManager).setApplicationIcon(packageName, getDrawable(R.drawable.icon))
        Settings.Global.putFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }
}
