/*
 * Robolectric checks of AdHelper loading ads from the ids in R.array.inters and R.array.natives,
 * of the gts screen, and of the trigger on returning from the background. AdRequest.noFill holds
 * the ids that the tests make get no ad, and InterstitialAd.shown collects the ids of shown
 * interstitials. Both are reached through the classes and outlive a test, so reset clears them.
 */
package com.galvavo.serviceproxy

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galvavo.serviceproxy.screens.gts.gts
import com.galvavo.serviceproxy.screens.inter_closer.InterCloserActivity
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.utils.ad.AdHelper
import com.galvavo.serviceproxy.utils.ad.InterCallback
import com.galvavo.serviceproxy.utils.ad.NativeCallBack
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val inters = app.resources.getStringArray(R.array.inters)
    private val natives = app.resources.getStringArray(R.array.natives)
    private val events = mutableListOf<String>()
    /**
     * Any set-up activity can host the loads; because the property is lazy, it is built on first
     * use in each test that loads an ad.
     */
    private val host by lazy { Robolectric.buildActivity(InterCloserActivity::class.java).setup().get() }

    @After
    fun reset() {
        AdRequest.noFill.clear()
        InterstitialAd.shown.clear()
    }

    /**
     * Runs the queued main-looper work, so that ad callbacks arrive before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun loadInter(helper: AdHelper) = helper.initInterAds(host, object : InterCallback {
        override fun onInterShowed() { events += "showed" }
        override fun onInterFailed() { events += "failed" }
    }).also { idle() }

    private fun loadNative() = AdHelper().initNative(host, object : NativeCallBack {
        override fun onNativeLoaded(nativeAd: NativeAd) { events += nativeAd.headline!! }
        override fun onNativeFailed() { events += "failed" }
    }).also { idle() }

    @Test
    fun loadsFallBackFromTheLastIdAndFailAfterIndexZero() {
        // Refusing indexes 2 and 1 makes both loads step down to index 0; a loaded native ad's
        // headline reads "Ad " plus its id.
        AdRequest.noFill += listOf(inters[2], inters[1], natives[2], natives[1])
        loadInter(AdHelper(true))
        loadNative()
        assertEquals(listOf("showed", "Ad ${natives[0]}"), events)
        assertEquals(listOf(inters[0]), InterstitialAd.shown)
        // With index 0 refused as well, nothing is left, so both loads fail.
        AdRequest.noFill += listOf(inters[0], natives[0])
        loadInter(AdHelper(true))
        loadNative()
        assertEquals(listOf("showed", "Ad ${natives[0]}", "failed", "failed"), events)
    }

    @Test
    fun interstitialLoadedWhilePausedShowsOnResume() {
        val helper = AdHelper(true)
        // While paused, the loaded interstitial waits; resuming shows it.
        helper.setResume(false, host)
        loadInter(helper)
        assertEquals(listOf<String>(), events)
        helper.setResume(true, host)
        idle()
        assertEquals(listOf("showed"), events)
    }

    @Test
    fun returningToTheAppOpensGtsOnce() {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newInstant(app, false)).setup()
        // Stopping the only activity drops AppObserver's count to 0 and raises the flag, so
        // resuming opens gts.
        main.pause().stop()
        main.restart().resume()
        assertEquals(gts::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A pause alone never stops the activity, so the flag is not raised again and nothing
        // opens.
        main.pause().resume()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun gtsShowsTheNativeAdThenTheInterstitialOnClose() {
        // Turns ads on; with nothing refused, the native ad from index 2 is shown, and closing
        // shows the interstitial from index 2.
        app.repository.adStatus = 1
        val screen = Robolectric.buildActivity(gts::class.java).setup().get()
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sv).visibility)
        assertEquals("Ad ${natives[2]}", screen.findViewById<TextView>(R.id.title).text)
        screen.findViewById<View>(R.id.ivClose).performClick()
        idle()
        assertEquals(listOf(inters[2]), InterstitialAd.shown)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun gtsClosesWithAdsOffOrNoNativeAd() {
        assertTrue(Robolectric.buildActivity(gts::class.java).setup().get().isFinishing)
        app.repository.adStatus = 1
        // Every native id is refused, so gts has nothing to show and closes.
        AdRequest.noFill += natives
        val screen = Robolectric.buildActivity(gts::class.java).setup().get()
        idle()
        assertTrue(screen.isFinishing)
        assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.sv).visibility)
    }
}
