/*
 * Opens RewardDialog the way the main screen does when no time is left, and checks what its +45
 * control grants under each inter, ad and native setting. A grant is 45 minutes, or 2700 seconds.
 * With an ad, the grant comes after the ad; without one, it comes after one second.
 */
package com.galvavo.serviceproxy

import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.galvavo.serviceproxy.screens.inter_closer.InterCloserActivity
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.screens.reward.RewardDialog
import com.galvavo.serviceproxy.view.CustomSwitch
import com.google.android.gms.ads.AdRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RewardDialogTest {
    @After
    fun fill() = AdRequest.noFill.clear()

    /** Opens the dialog as the main screen does when the time is over. */
    private fun open(interType: Int, adStatus: Int, nativeType: Int = 1): DialogFragment {
        ShadowVpnService.setPrepareResult(null)
        // Set before MainActivity is built, because its onCreate reads the native and ad settings.
        app.repository.apply { this.interType = interType; this.adStatus = adStatus; this.nativeType = nativeType }
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newInstant(app, false)).setup().get()
        // With countSeconds at 0, the switch's load ends in TIME_OVER, which opens the dialog.
        main.findViewById<CustomSwitch>(R.id.swVpn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) as DialogFragment
    }

    private fun plus45(dialog: DialogFragment) = dialog.requireView().findViewById<View>(R.id.viewPlus45Mins).performClick()

    @Test
    fun interstitialGivesFortyFiveMinutes() {
        val dialog = open(1, 1)
        plus45(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2700, app.repository.countSeconds)
        // Null once the fragment's dialog is gone, which shows it was dismissed.
        assertNull(dialog.dialog)
        // Type 1 opens no closer screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun interTypeTwoOpensTheCloserAfterTheAd() {
        plus45(open(2, 1))
        // A tenth of a second is enough for both the ad and the closer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(2700, app.repository.countSeconds)
        assertEquals(InterCloserActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun noAdGivesTheTimeAfterOneSecond() {
        for ((interType, adStatus) in listOf(0 to 1, 1 to 0)) {
            // The first round grants 2700, so the count is reset to 0 so that the second round's
            // switch again ends in TIME_OVER.
            app.repository.countSeconds = 0
            plus45(open(interType, adStatus))
            // At 900 ms nothing has been granted yet; the last 100 ms cross one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertEquals(0, app.repository.countSeconds)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(2700, app.repository.countSeconds)
        }
    }

    @Test
    fun failedAdShowsTheErrorAndRestoresTheControls() {
        // Every interstitial id is refused, so the ad fails.
        AdRequest.noFill += app.resources.getStringArray(R.array.inters)
        val dialog = open(1, 1)
        plus45(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, app.repository.countSeconds)
        val view = dialog.requireView()
        // The close control and the reward area come back and the progress bar goes, so the
        // controls can be used again.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvClose).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.clReward).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.pb).visibility)
    }

    @Test
    fun nativeTypeTwoFillsTheNativeAdDisabled() {
        // nativeType 2 fills the ad but leaves its call-to-action disabled; nativeType 1 enables
        // it.
        val rlAd = open(1, 1, 2).requireView().findViewById<RelativeLayout>(R.id.rlAd)
        assertEquals(View.VISIBLE, rlAd.visibility)
        assertFalse(rlAd.findViewById<View>(R.id.cta).isEnabled)
        val enabled = open(1, 1, 1).requireView().findViewById<RelativeLayout>(R.id.rlAd)
        assertTrue(enabled.findViewById<View>(R.id.cta).isEnabled)
    }
}
