// Stand-in for Google Mobile Ads' interstitials (not served here): only the members the app calls.
// show() reports the ad shown, then dismissed, on the main looper.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.noFillError
import com.google.android.gms.ads.onMain

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Nothing is drawn and activity goes unused, whereas the real ad opens full-screen and is
     * dismissed only when the user closes it.
     */
    fun show(activity: Activity) = onMain {
        shown += adUnitId
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        onMain { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }

    companion object {
        /** The ad unit ids of the ads shown, for tests. */
        val shown = mutableListOf<String>()

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) = onMain {
            if (adUnitId in AdRequest.noFill) callback.onAdFailedToLoad(noFillError())
            else callback.onAdLoaded(InterstitialAd(adUnitId))
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
