/*
 * Creates one AppOpenManager when the process starts, and it registers its own callbacks.
 */
package com.ralrefen.npa

import android.app.Application

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppOpenManager(this)
    }
}
