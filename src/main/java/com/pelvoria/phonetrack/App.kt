package com.pelvoria.phonetrack

import android.app.Application
import android.content.Context

/** Holds the one [Store]; the view model, the SMS receiver and the location service reach it here. */
open class App : Application() {
    internal val store by lazy { Store(this) }
}

internal val Context.store: Store get() = (applicationContext as App).store
