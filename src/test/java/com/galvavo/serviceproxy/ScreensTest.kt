/*
 * Robolectric tests that build the settings, privacy policy, rate and inter-closer screens, tap
 * their views and check the intents they start. Calling onlyBrowser changes intent resolution for
 * the rest of a test, so the settings test checks the plain market: and mailto: intents before it
 * and the fallbacks after it.
 */
package com.galvavo.serviceproxy

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.galvavo.serviceproxy.screens.inter_closer.InterCloserActivity
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.screens.policy.policy
import com.galvavo.serviceproxy.screens.rate.rate
import com.galvavo.serviceproxy.screens.settings.SettingsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val store = "https://play.google.com/store/apps/details?id=com.galvavo.serviceproxy"

    /**
     * Clicks the view, then takes the next started intent off the shadow application's record, so
     * each intent is read once; null when the click started nothing.
     */
    private fun android.app.Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** No app takes market: or mailto: links; a browser takes the store page. */
    private fun onlyBrowser() {
        // From here on, starting an intent that no activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true)
        // Registers a handler for this one https store intent only, so market: and mailto: intents
        // stay unresolved.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
    }

    @Test
    fun settingsInviteEstimatePrivacyAndMail() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val share = settings.click(R.id.tvInvite)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Try Service Proxy: $store", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("market://details?id=com.galvavo.serviceproxy", settings.click(R.id.tvEstimate)!!.dataString)
        assertEquals(policy::class.java.name, settings.click(R.id.tvPrivacy)!!.component!!.className)
        assertEquals("mailto:support%40galvavo.example?subject=Service%20Proxy", settings.click(R.id.tvMail)!!.dataString)
        onlyBrowser()
        // With market: unresolved, the tap is expected to fall back to the https store page.
        assertEquals(store, settings.click(R.id.tvEstimate)!!.dataString)
        // The mail intent resolves nowhere, so nothing is started and a toast is expected instead.
        assertNull(settings.click(R.id.tvMail))
        assertEquals(app.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun policyShowsThePageAndGoesBack() {
        val page = Robolectric.buildActivity(policy::class.java).setup().get()
        assertEquals(app.getString(R.string.privacy), page.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("https://docs.example/document/privacy-policy", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        page.click(R.id.ivBack)
        assertTrue(page.isFinishing)
    }

    @Test
    fun rateClearsTheFlagAndOpensTheStore() {
        onlyBrowser()
        val screen = Robolectric.buildActivity(rate::class.java).setup().get()
        // Checked right after setup and before any tap, so the flag must be cleared just by
        // opening the screen.
        assertFalse(app.repository.isNeedShowRate)
        assertEquals(store, screen.click(R.id.btnRate)!!.dataString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun interCloserReturnsToMainOnTapAndBack() {
        val closer = Robolectric.buildActivity(InterCloserActivity::class.java).setup().get()
        // onBackPressed returns nothing, so let only reads the intent the back press started; the
        // tap and the back press must give the same intent.
        for (intent in listOf(closer.click(R.id.clRoot)!!, closer.onBackPressed().let { shadowOf(app).nextStartedActivity })) {
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // Comparing the whole flags value also rules out any other flag.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        }
    }
}
