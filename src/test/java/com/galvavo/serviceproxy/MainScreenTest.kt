/*
 * Drives MainActivity through four cases: a connect that starts and then stops VpnService, a
 * server that is down, a reward when no time is left, and the rule for launching the rate screen.
 */
package com.galvavo.serviceproxy

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.galvavo.serviceproxy.model.ProxyData
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.screens.rate.rate
import com.galvavo.serviceproxy.screens.reward.RewardDialog
import com.galvavo.serviceproxy.service.VpnService
import com.galvavo.serviceproxy.view.CustomSwitch
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun consent() = ShadowVpnService.setPrepareResult(null)

    /**
     * Opened with isRunning false, so the switch starts off.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newInstant(app, false)).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun connectStartsTheVpnWithTheServersProxyAndDisconnectStopsIt() {
        startStubServer()
        app.repository.countSeconds = 100
        val main = open()
        // Turns the switch on, which starts the load.
        main.findViewById<CustomSwitch>(R.id.swVpn).performClick()
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedService?.also { started = it } != null }
        val proxy = started!!.getSerializableExtra(VpnService.EXTRA_PROXY) as ProxyData
        assertEquals(proxy.country.uppercase(), main.text(R.id.tvCountry))
        assertNotNull(main.findViewById<ImageView>(R.id.ivFlag).drawable)
        // Runs the service from the very intent that the screen started.
        Robolectric.buildService(VpnService::class.java, started).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds give three ticks, so 100 becomes 97.
        assertEquals(97, app.repository.countSeconds)
        // 98 seconds are 0 hours, 1 minute and 38 seconds.
        assertEquals("00:01:38", main.text(R.id.tvTime)) // refreshed each second, just before the VPN's tick
        // Turning the switch off stops the service at once.
        main.findViewById<CustomSwitch>(R.id.swVpn).performClick()
        assertEquals(VpnService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun serverDownShowsTheErrorAndTurnsTheSwitchOff() {
        app.repository.countSeconds = 100
        app.repository.serverUrl = "http://localhost:1/"
        val main = open()
        main.findViewById<CustomSwitch>(R.id.swVpn).performClick()
        // Waits for the error toast that the ERROR status shows.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertFalse(main.findViewById<CustomSwitch>(R.id.swVpn).isChecked)
        // No proxy was loaded, so no service was started.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun noTimeOpensRewardDialogAndRewardAddsTime() {
        // countSeconds starts at 0, so the load ends in TIME_OVER.
        val main = open()
        main.findViewById<CustomSwitch>(R.id.swVpn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.findViewById<CustomSwitch>(R.id.swVpn).isChecked)
        assertNotNull(main.supportFragmentManager.findFragmentByTag(RewardDialog.TAG))
        // 0 plus 90 is shown as 00:01:30.
        main.reward(90)
        assertEquals(90, app.repository.countSeconds)
        assertEquals("00:01:30", main.text(R.id.tvTime))
    }

    @Test
    fun rateOpensFromTheSecondLaunchUntilRated() {
        app.repository.amountLaunch = 1
        open()
        // A single launch is not enough.
        assertNull(shadowOf(app).nextStartedActivity)
        app.repository.amountLaunch = 2
        open()
        val rateIntent = shadowOf(app).nextStartedActivity
        assertEquals(rate::class.java.name, rateIntent.component!!.className)
        Robolectric.buildActivity(rate::class.java, rateIntent).setup()
        // After the rate screen has run, opening the main screen again starts nothing.
        open()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
