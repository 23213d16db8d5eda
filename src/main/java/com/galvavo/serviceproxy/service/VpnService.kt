/*
 * Builds a tunnel whose only setting is an HTTP proxy taken from the ProxyData extra, and ticks
 * once a second on the main thread while it runs. Every way out goes through stop: a missing
 * extra, a revoke, destroy, or the time running out. stop also clears the running flag that bound
 * clients read.
 */
package com.galvavo.serviceproxy.service

import android.content.Intent
import android.net.ProxyInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.IVpnService
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.model.ProxyData
import java.net.InetAddress

/**
 * Routes the phone's HTTP traffic through the proxy it is started with, and spends countSeconds
 * while it runs: at 0 it stops.
 */
class VpnService : android.net.VpnService() {
    private var tunnel: ParcelFileDescriptor? = null
    var proxyInfo: ProxyInfo? = null
        private set
    private var running = false
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val repository = (application as App).repository
            // The count never goes below 0: from 3 seconds the ticks leave 2, then 1, then 0, and
            // reaching 0 stops the service.
            val left = maxOf(repository.countSeconds - 1, 0)
            repository.countSeconds = left
            if (left == 0) stop() else handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start with no proxy, such as a sticky restart with a null intent, shuts everything
        // down.
        val proxy = intent?.getSerializableExtra(EXTRA_PROXY) as? ProxyData
        if (proxy == null) {
            stop()
            return START_NOT_STICKY
        }
        // A new start replaces the tunnel, so the old descriptor is closed first.
        tunnel?.close()
        proxyInfo = ProxyInfo.buildDirectProxy(proxy.host, proxy.port)
        tunnel = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName("10.0.0.2"), 32)
            .setHttpProxy(proxyInfo!!)
            .establish()
        // The running flag keeps a second start from scheduling a second tick loop.
        if (!running) handler.postDelayed(tick, 1000)
        running = true
        return START_STICKY
    }

    private fun stop() {
        handler.removeCallbacks(tick)
        tunnel?.close()
        tunnel = null
        running = false
        stopSelf()
    }

    /**
     * The system's VPN binding gets the platform binder; any other bind gets the IVpnService stub.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean = running
    }

    override fun onRevoke() = stop()

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PROXY = "proxy"
    }
}
