/*
 * Ad screen that loads a native ad and an interstitial at the same time through AdHelper and keeps
 * its content hidden until both loads have reported back. Each callback, whether it succeeds or
 * fails, sets its own flag and then calls checkCanShowAd. The screen therefore appears only after
 * the second report, and only if a native ad was stored; otherwise it finishes. Tapping ivClose
 * shows the interstitial if it has loaded and then finishes. The lifecycle methods pass the resume
 * state to AdHelper, and onDestroy releases both ads.
 */
package com.galvavo.serviceproxy.screens.gts

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.google.android.gms.ads.nativead.NativeAd
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.AppObserver
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.screens.BaseActivity
import com.galvavo.serviceproxy.utils.ad.AdHelper
import com.galvavo.serviceproxy.utils.ad.InterCallback
import com.galvavo.serviceproxy.utils.ad.NativeCallBack

class gts : BaseActivity(R.layout.gts_screen) {
    private lateinit var dataRepository: DataRepository
    private var nativeAd: NativeAd? = null
    private var adHelper = AdHelper()
    private var interLoaded: Boolean = false
    private var nativeLoaded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This assumes the application class is App; the cast throws otherwise.
        dataRepository = (applicationContext as App).repository
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            adHelper.canShowInterAfterLoading = true
            if(adHelper.isInterLoaded()){
                adHelper.showLoadedAd(this)
            }
            finish()
        }
        // An adStatus of 0 closes the screen without requesting either ad.
        if(dataRepository.adStatus == 0){
            finish()
        } else {
            adHelper.initNative(this, object : NativeCallBack {
                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)
                    AdHelper.populateAd(findViewById<RelativeLayout>(R.id.rlAd), nativeAd)
                    this@gts.nativeAd = nativeAd
                    nativeLoaded = true
                    checkCanShowAd()
                }

                override fun onNativeFailed() {
                    super.onNativeFailed()
                    // A failed native load still counts as finished, so the gate in checkCanShowAd
                    // can resolve. nativeAd stays null, which then closes the screen.
                    nativeLoaded = true
                    checkCanShowAd()
                }
            })
            adHelper.initInterAds(this, object : InterCallback {
                override fun onInterLoaded() {
                    interLoaded = true
                    checkCanShowAd()
                }

                override fun onInterFailed() {
                    // Failure sets the same flag as success, because the gate only waits for the
                    // interstitial load to end, not for it to succeed.
                    interLoaded = true
                    checkCanShowAd()
                }
            })
        }
    }

    // Shows the screen once both ads have finished loading; closes it if no native ad arrived.
    private fun checkCanShowAd() {
        if(interLoaded && nativeLoaded) {
            if(nativeAd != null) {
                findViewById<ScrollView>(R.id.sv).visibility = View.VISIBLE
            } else {
                AppObserver.IS_NEED_SHOW_INTER = false
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.setResume(true, this)
        // BaseActivity.onResume has already read the flag at this point. Clearing it afterwards
        // keeps a later resume of another screen from opening a second gts.
        AppObserver.IS_NEED_SHOW_INTER = false
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // nativeAd is set only by the load callback, so it is null here if no native ad arrived.
        nativeAd?.destroy()
        adHelper.destroy()
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {

    }
}
