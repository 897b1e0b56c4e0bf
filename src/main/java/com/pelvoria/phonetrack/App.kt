/*
 * Gives the process one lazily built Store, reached from any Context through the application.
 */
package com.pelvoria.phonetrack

import android.app.Application
import android.content.Context

open class App : Application() {
    internal val store by lazy { Store(this) }
}

internal val Context.store get() = (applicationContext as App).store
