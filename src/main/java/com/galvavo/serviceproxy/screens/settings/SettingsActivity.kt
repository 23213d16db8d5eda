/*
 * Builds the settings screen, whose rows open a share sheet, the store listing, the privacy policy
 * screen and an email draft. When getAdStatus is nonzero, a native ad is requested in onCreate and
 * placed into rlAd by the callback. The loaded ad and adHelper are both destroyed in onDestroy.
 */
package com.galvavo.serviceproxy.screens.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.nativead.NativeAd
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.screens.BaseActivity
import com.galvavo.serviceproxy.screens.policy.policy
import com.galvavo.serviceproxy.utils.ad.AdHelper
import com.galvavo.serviceproxy.utils.ad.NativeCallBack

class SettingsActivity : BaseActivity(R.layout.settings_screen) {

    lateinit var dataRepository: DataRepository
    private var nativeAd: NativeAd? = null
    private var adHelper: AdHelper = AdHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataRepository = (applicationContext as App).repository
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvTitle).setText(R.string.settings)
        findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            // String.format fills the settings_share_text template with the app name and the
            // package name, and the result is sent as plain text to any app that accepts
            // ACTION_SEND.
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            var text = getString(R.string.settings_share_text)
            text = String.format(text, getString(R.string.app_name), packageName)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }
        findViewById<TextView>(R.id.tvEstimate).setOnClickListener {
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                )
            } catch (ignore: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            startActivity(Intent(this, policy::class.java))
        }
        findViewById<TextView>(R.id.tvMail).setOnClickListener {
            // ACTION_SENDTO with a mailto URI is meant for email apps. Both the recipient and the
            // subject are URI-encoded, so characters such as spaces stay valid in the URI.
            val email = Intent(Intent.ACTION_SENDTO)
            email.data = Uri.parse(
                "mailto:" + Uri.encode(getString(R.string.settings_email_send_to)) + "?subject=" +
                        Uri.encode(getString(R.string.app_name))
            )
            try {
                startActivity(email)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    getString(R.string.settings_email_app_not_found),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        if (dataRepository.getAdStatus() != 0) {
            adHelper.initNative(this, nativeCallBack)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // nativeAd stays null if no ad ever loaded, so the safe call skips destroy in that case.
        nativeAd?.destroy()
        adHelper.destroy()
    }

    private var nativeCallBack: NativeCallBack = object : NativeCallBack {
        override fun onNativeLoaded(nativeAd: NativeAd) {
            // The ad is kept on the activity so that onDestroy can release it.
            this@SettingsActivity.nativeAd = nativeAd
            val rlAd = findViewById<RelativeLayout>(R.id.rlAd)
            // Here populateAd is called without the third argument that RewardDialog passes as
            // false, so its default value is used.
            AdHelper.populateAd(rlAd, nativeAd)
        }
    }
}
