/*
 * Splash screen that waits two seconds, fetches and activates remote config, copies three ad
 * settings into DataRepository on success, and then opens MainActivity whether or not the fetch
 * worked. It also binds to VpnService so that the running state passed to MainActivity comes from
 * the service. Opening the next screen needs the activity to be resumed. When the fetch finishes
 * while the activity is paused, isNeedLaunchNext records it and onResume performs the launch.
 */
package com.galvavo.serviceproxy.screens.splash

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.AppObserver
import com.galvavo.serviceproxy.IVpnService
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.service.VpnService

class SplashActivity : AppCompatActivity(R.layout.splash_screen) {

    private var isNeedLaunchNext = false
    private var isResume = false
    private val remoteConfig = Firebase.remoteConfig
    lateinit var dataRepository: DataRepository
    private var vpnService: IVpnService? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            vpnService = IVpnService.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            vpnService = null
        }
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        dataRepository = (applicationContext as App).repository
        AppObserver.IS_NEED_SHOW_INTER = false
        dataRepository.amountLaunch++
        Handler(Looper.myLooper()!!).postDelayed({
            // The listener is tied to this activity, and it runs after the two second delay
            // whether the fetch succeeds or fails.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
                if (it.isSuccessful) {
                    dataRepository.interType = remoteConfig.getLong("inter_status").toInt()
                    dataRepository.nativeType = remoteConfig.getLong("native_status").toInt()
                    dataRepository.setAdStatus(remoteConfig.getLong("ad_status").toInt())
                }
                launchNext()
            }
        }, 2000)
        if (vpnService == null) {
            // Flags 0 means the bind does not create the service, so vpnService is set only if
            // VpnService already exists; otherwise isRunning reports false.
            bindService(Intent(this, VpnService::class.java), connection, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchNext()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    private fun isRunning(): Boolean = vpnService?.isRunning ?: false

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unbinding is ignored so onDestroy still completes.
        try {
            unbindService(connection)
            vpnService = null
        } catch (e: Exception) {
        }
    }

    private fun launchNext() {
        if (isResume) {
            // finish removes the splash screen so back navigation from MainActivity does not
            // return to it.
            startActivity(MainActivity.newInstant(this, isRunning()))
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

}
