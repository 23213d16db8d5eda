// Stand-in for Firebase Remote Config (not served here): fetches the settings from the stub server
// (stubs/ProxyServer.java) at configUrl, on this machine.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.Executor

class FirebaseRemoteConfig internal constructor() {
    var configUrl = "http://localhost:8089/config"
    @Volatile private var activated = JSONObject()

    /**
     * Always true; the real task is false when fetched values were already active.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(background) {
        activated = JSONObject(URL(configUrl).readText())
        true
    }

    fun getLong(key: String): Long = activated.optLong(key)

    private companion object {
        val background = Executor { Thread(it).apply { isDaemon = true }.start() }
    }
}
