// Stand-in for Google Mobile Ads (not served here): only the members the app calls. Every request
// is filled, its callbacks on the main looper, except for ad unit ids in AdRequest.noFill.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        /** Ad unit ids that answer no-fill; only a test sets them. */
        val noFill = mutableSetOf<String>()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

internal fun noFillError() = LoadAdError(3, "No fill.")

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class MediaContent

class VideoOptions private constructor() {
    class Builder {
        /**
         * startMuted is ignored here; the real builder stores it in the VideoOptions it builds.
         */
        fun setStartMuted(startMuted: Boolean) = this
        fun build() = VideoOptions()
    }
}

class AdLoader private constructor(
    private val adUnitId: String,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?
) {
    fun loadAd(request: AdRequest) = onMain {
        if (adUnitId in AdRequest.noFill) listener?.onAdFailedToLoad(noFillError())
        else onLoaded?.onNativeAdLoaded(NativeAd("Ad $adUnitId", "An ad from $adUnitId", "Open", MediaContent()))
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null
        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener) = apply { this.onLoaded = onLoaded }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        /**
         * The options are dropped here, whereas the real builder applies them to the native ads it
         * loads.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(adUnitId, onLoaded, listener)
    }
}
