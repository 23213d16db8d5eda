/*
 * Callbacks for one native ad load: the loaded ad, or a failure.
 */
package com.galvavo.serviceproxy.utils.ad

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Every method has an empty default, so implementers override only what they need.
 */
interface NativeCallBack {
	fun onNativeLoaded(nativeAd: NativeAd) {}
	fun onNativeFailed() {}
}
