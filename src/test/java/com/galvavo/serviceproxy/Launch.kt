/*
 * Lets the splash screen finish, takes the activity it starts, and opens the main screen with that
 * same intent, then prints one line of its state.
 */
package com.galvavo.serviceproxy

import android.widget.TextView
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.screens.splash.SplashActivity
import com.galvavo.serviceproxy.view.CustomSwitch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as its launcher would (`mvn -q test -Dtest=Launch`) and prints the main screen. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Runs the splash screen's main-looper work, whether timed or not, up to two seconds
        // ahead.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        var next: android.content.Intent? = null
        // nextStartedActivity hands out each start only once, so it is kept in next as soon as it
        // appears.
        idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        // Uses the same intent, so its extras reach MainActivity as they would on a real launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        println("${next!!.component!!.shortClassName}: time " + main.findViewById<TextView>(R.id.tvTime).text +
            ", VPN " + (if (main.findViewById<CustomSwitch>(R.id.swVpn).isChecked) "on" else "off") +
            ", ad settings inter ${app.repository.interType} native ${app.repository.nativeType} ad ${app.repository.adStatus}")
    }
}
