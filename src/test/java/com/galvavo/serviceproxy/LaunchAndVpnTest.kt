/*
 * Checks what the first launch stores, and that VpnService uses the proxy from its extra, counts
 * down, and reports running to bound clients such as the splash screen.
 */
package com.galvavo.serviceproxy

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galvavo.serviceproxy.model.ProxyData
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.screens.splash.SplashActivity
import com.galvavo.serviceproxy.service.VpnService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchAndVpnTest {
    private fun launch(): Intent {
        startStubServer()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        var next: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return next!!
    }

    private fun startVpn() = Robolectric.buildService(VpnService::class.java,
        Intent().putExtra(VpnService.EXTRA_PROXY, ProxyData("de.proxy.example", 8080, "de"))).create().startCommand(0, 1)

    @Test
    fun freshLaunchStoresRemoteSettingsAndOpensMainNotRunning() {
        val next = launch()
        // The default here is true, so a missing extra also fails.
        assertFalse(next.getBooleanExtra("isRunning", true))
        assertEquals(1, app.repository.amountLaunch)
        // The inter, native and ad settings, as stored from the stub server's answer.
        assertEquals(listOf(1, 1, 1), listOf(app.repository.interType, app.repository.nativeType, app.repository.adStatus))
    }

    @Test
    fun vpnRunsThroughTheProxyAndSplashSeesIt() {
        app.repository.countSeconds = 60
        val service = startVpn()
        assertEquals("de.proxy.example", service.get().proxyInfo!!.host)
        assertEquals(8080, service.get().proxyInfo!!.port)
        // Routes bindService for VpnService to this service's binder, so the splash screen's bind
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnService::class.java), service.get().onBind(Intent()))
        assertTrue(launch().getBooleanExtra("isRunning", false))
        service.destroy()
        // stop cleared the running flag, which the stub now reports.
        assertFalse(IVpnService.Stub.asInterface(service.get().onBind(Intent())).isRunning)
    }

    @Test
    fun vpnSpendsTheTimeAndStopsAtZero() {
        app.repository.countSeconds = 3
        val service = startVpn()
        // Two ticks take 3 down to 1; the third reaches 0 and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, app.repository.countSeconds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, app.repository.countSeconds)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(IVpnService.Stub.asInterface(service.get().onBind(Intent())).isRunning)
    }
}
