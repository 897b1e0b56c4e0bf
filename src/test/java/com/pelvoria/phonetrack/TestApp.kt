package com.pelvoria.phonetrack

import org.robolectric.Shadows.shadowOf

/** Robolectric's package manager serves no manifest icon, so this registers the one a phone would read. */
class TestApp : App() {
    override fun onCreate() {
        super.onCreate()
        shadowOf(packageManager).setApplicationIcon(packageName, getDrawable(R.drawable.icon))
    }
}
