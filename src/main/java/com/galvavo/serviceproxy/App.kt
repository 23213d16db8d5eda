/*
 * Creates the app's single DataRepository at startup, which the screens and VpnService reach
 * through App, and registers AppObserver.
 */
package com.galvavo.serviceproxy

import android.app.Application
import com.galvavo.serviceproxy.repository.DataRepository

class App : Application() {
    lateinit var repository: DataRepository

    override fun onCreate() {
        super.onCreate()
        repository = DataRepository(this)
        registerActivityLifecycleCallbacks(AppObserver())
    }
}
