/*
 * Every method has an empty default, so implementers override only the events they need.
 */
package com.galvavo.serviceproxy.utils.ad

interface InterCallback {
	fun onInterLoaded() {}
	fun onInterClosed() {}
	fun onInterFailed() {}
	fun onInterShowed() {}
	fun onInterClicked() {}
}
