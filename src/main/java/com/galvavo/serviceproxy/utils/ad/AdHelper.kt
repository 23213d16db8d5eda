/*
 * Loads interstitial and native ads with the Google Mobile Ads SDK, trying each ad unit id from a
 * string array from last to first until one loads. interStatus and interstitial hold the
 * interstitial state, and callers learn results through InterCallback and NativeCallBack. When
 * canShowInterAfterLoading is true, a loaded ad is shown at once if the screen is resumed.
 * Otherwise the result is kept pending in isAdNeedShow until setResume(true, ...) replays it, so
 * callers should report every resume and pause through setResume.
 */
package com.galvavo.serviceproxy.utils.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.galvavo.serviceproxy.R

class AdHelper(var canShowInterAfterLoading: Boolean = false) {

	private var adRequest: AdRequest = AdRequest.Builder().build()
	internal var interstitial: InterstitialAd? = null
	var interStatus = FAIL
		internal set
	/**
	 * One cached loader per native id index, so the natives array can hold at most three ids.
	 */
	private val adLoaders: ArrayList<AdLoader?> = arrayListOf(null, null, null)
	var interCallback: InterCallback? = null

	var nativeCallback: NativeCallBack? = null

	/**
	 * Starts true, so a helper that is never told about pauses shows ads as soon as they load.
	 */
	private var isResume = true
	private var isAdNeedShow = false

	companion object {
		const val LOADING = 0
		const val LOADED = 1
		const val FAIL = 2
		val TAG = AdHelper::class.java.simpleName

		fun populateAd(parent: RelativeLayout, nativeAd: NativeAd?, isNeedShowMedia: Boolean = true) {
			// A missing ad hides the whole container.
			if (nativeAd == null) {
				parent.visibility = View.GONE
				return
			}
			// The parent must contain a NativeAdView with these child ids, and every asset view is
			// registered before setNativeAd.
			val adView = parent.findViewById<NativeAdView>(R.id.nativeAdView)

			adView.mediaView = adView.findViewById<MediaView>(R.id.media)
			adView.headlineView = adView.findViewById(R.id.title)
			adView.bodyView = adView.findViewById(R.id.text)
			adView.callToActionView = adView.findViewById(R.id.cta)
			adView.iconView = adView.findViewById(R.id.icon)

			(adView.headlineView as TextView).text = nativeAd.headline

			adView.mediaView?.setMediaContent(nativeAd.mediaContent)

			if (nativeAd.body == null) {
				adView.bodyView?.visibility = View.INVISIBLE
			} else {
				adView.bodyView?.visibility = View.VISIBLE
				(adView.bodyView as TextView).text = nativeAd.body
			}

			// Media is shown only when the ad has media content and the caller allows it.
			if (nativeAd.mediaContent != null && isNeedShowMedia) {
				adView.mediaView?.visibility = View.VISIBLE
			} else {
				adView.mediaView?.visibility = View.GONE
			}

			if (nativeAd.callToAction == null) {
				adView.callToActionView?.visibility = View.INVISIBLE
			} else {
				adView.callToActionView?.visibility = View.VISIBLE
				(adView.callToActionView as TextView).text = nativeAd.callToAction
			}

			// The icon is never shown
			adView.iconView?.visibility = View.GONE
			adView.setNativeAd(nativeAd)
			parent.visibility = View.VISIBLE
		}
	}

	fun initInterAds(activity: Activity, interCallback: InterCallback? = null) {
		Log.d(TAG, "initInterAd")
		this.interCallback = interCallback
		val ids = activity.resources.getStringArray(R.array.inters)
		// Loading starts at the last id: with three ids it tries index 2, then 1, then 0, and only
		// the failure at index 0 calls interFailed.
		initInterAd(activity, ids.size - 1, ids)
	}

	private fun initInterAd(activity: Activity, index: Int, ids: Array<String>) {
		Log.d(TAG, "initInterAd $index")
		val id = ids[index]
		interStatus = LOADING
		InterstitialAd.load(
			activity,
			id,
			adRequest,
			object : InterstitialAdLoadCallback() {
				override fun onAdLoaded(interstitialAdLoaded: InterstitialAd) {
					super.onAdLoaded(interstitialAdLoaded)
					Log.d("adhelper", "onInterLoaded")
					interstitial = interstitialAdLoaded
					interstitialAdLoaded.fullScreenContentCallback = object : FullScreenContentCallback() {
						override fun onAdDismissedFullScreenContent() {
							Log.d(TAG, "onAdDismissedFullScreenContent")
							interstitial = null
							interStatus = FAIL
							interCallback?.onInterClosed()
						}

						override fun onAdFailedToShowFullScreenContent(error: AdError) {
							Log.d(TAG, "onAdFailedToShowFullScreenContent")
							interstitial = null
							interStatus = FAIL
							interCallback?.onInterClosed()
						}

						// Clearing interstitial keeps this ad from being shown twice, and turning
						// off canShowInterAfterLoading makes later loads only report
						// onInterLoaded; interStatus stays LOADED until dismissal sets FAIL.
						override fun onAdShowedFullScreenContent() {
							interstitial = null
							canShowInterAfterLoading = false
							interCallback?.onInterShowed()
						}
					}
					// The status is set before interLoaded so that a deferred replay in setResume
					// finds LOADED.
					interStatus = LOADED
					interLoaded(activity)
				}

				override fun onAdFailedToLoad(error: LoadAdError) {
					super.onAdFailedToLoad(error)
					Log.d("adhelper", "onInterFailed")
					if (index > 0) initInterAd(activity, index - 1, ids)
					else {
						interstitial = null
						interStatus = FAIL
						interFailed()
					}
				}

			}
		)
	}

	fun isInterLoaded(): Boolean {
		return interstitial != null
	}

	fun showLoadedAd(activity: Activity) {
		interLoaded(activity)
	}

	fun setResume(isResume: Boolean, activity: Activity) {
		this.isResume = isResume
		// Only a deferred result is replayed. While the status is LOADING nothing happens here,
		// because the load callback acts when it finishes.
		if (isResume && canShowInterAfterLoading && isAdNeedShow) {
			if (interStatus == LOADED) interLoaded(activity)
			else if (interStatus == FAIL) interFailed()
		}
	}

	/**
	 * interCallback is kept, and native loaders stay cached.
	 */
	fun destroy() {
		interstitial = null
		interStatus = FAIL
		nativeCallback = null
	}

	/**
	 * With auto-show off this only reports onInterLoaded, so showLoadedAd displays nothing in that
	 * mode.
	 */
	private fun interLoaded(activity: Activity) {
		if (canShowInterAfterLoading) {
			if (isResume) {
				isAdNeedShow = false
				interCallback?.onInterLoaded()
				interstitial?.show(activity)
			} else {
				isAdNeedShow = true
			}
		} else {
			interCallback?.onInterLoaded()
		}
	}

	/**
	 * When resumed with auto-show on, callers get onInterClosed and then onInterFailed. When
	 * paused, they get only onInterFailed now, and both again on replay. With auto-show off, a
	 * failure is reported as onInterLoaded, so isInterLoaded tells the two cases apart.
	 */
	private fun interFailed() {
		Log.d(TAG, "interFailed")
		if (canShowInterAfterLoading) {
			if (isResume) {
				isAdNeedShow = false
				interCallback?.onInterClosed()
			} else {
				isAdNeedShow = true
			}
			interCallback?.onInterFailed()
		} else {
			interCallback?.onInterLoaded()
		}
	}

	fun initNative(activity: Activity, nativeCallBack: NativeCallBack?) {
		nativeCallback = nativeCallBack
		val ids = activity.resources.getStringArray(R.array.natives)
		initLoader(activity,ids.size - 1, ids )
	}

	private fun initLoader(context: Context, index: Int, ids: Array<String>) {
		Log.d(TAG, "initLoader $index")
		val id = ids[index]
		// A loader is built once per index and reused by later initNative calls.
		if (adLoaders[index] == null) {
			adLoaders[index] = AdLoader.Builder(
				context,
				id
			)
				.forNativeAd {
					Log.d("adhelper", "onNativeLoaded")
					// An ad that arrives after destroy has no owner left, so it is destroyed here.
					nativeCallback?.onNativeLoaded(it) ?: it.destroy()
				}
				.withAdListener(object : AdListener() {
					override fun onAdFailedToLoad(error: LoadAdError) {
						Log.d("adhelper", "onNativeFailed")
						// Fallback walks toward index 0 as it does for interstitials, and only the
						// last failure reaches onNativeFailed.
						if (index > 0) initLoader(context,index- 1, ids)
						else nativeCallback?.onNativeFailed()
					}
				})
				.withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE).build())
				.build()
		}
		adLoaders[index]!!.loadAd(adRequest)
	}

}
