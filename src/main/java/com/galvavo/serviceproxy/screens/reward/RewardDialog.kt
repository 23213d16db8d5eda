/*
 * Shows a full-screen dialog that offers a 45-minute reward and delivers it to the hosting
 * MainActivity. Tapping the offer hides the dialog's controls and shows a progress bar. If the
 * repository has interstitials and ads switched on, the reward is tied to an interstitial loaded
 * through AdHelper. Otherwise it is granted after one second. If the interstitial fails, the
 * controls come back so the user can try again or close. A native ad passed to fillNative is kept,
 * so it can be placed into the view again when that view is recreated.
 */
package com.galvavo.serviceproxy.screens.reward

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.google.android.gms.ads.nativead.NativeAd
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.screens.inter_closer.InterCloserActivity
import com.galvavo.serviceproxy.screens.main.MainActivity
import com.galvavo.serviceproxy.utils.setAllEnabled
import com.galvavo.serviceproxy.utils.ad.AdHelper
import com.galvavo.serviceproxy.utils.ad.InterCallback

class RewardDialog : DialogFragment() {

    companion object {
        val TAG: String = RewardDialog::class.java.simpleName
    }

    lateinit var dataRepository: DataRepository
    private var nativeAd: NativeAd? = null
    /**
     * Set just before loadInter, and read by both grant paths, so whichever path runs, it sees the
     * amount chosen by the tap.
     */
    private var rewardSeconds: Int = 0
    /**
     * One instance serves loadInter and the resume/pause hooks, so the helper that loads the
     * interstitial is the same one told about the dialog's visibility.
     */
    private var adHelper: AdHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataRepository = (requireContext().applicationContext as App).repository
        // DialogFragment only applies setStyle if it is called before the dialog is created, so it
        // belongs in onCreate rather than in later callbacks.
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.time_screen, null)
        // A transparent window background means only the inflated layout is drawn, with no default
        // dialog frame behind it.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<View>(R.id.viewPlus45Mins).setOnClickListener {
            // 45 * 60 gives 2700 seconds, which is passed to MainActivity.reward.
            rewardSeconds = 45 * 60
            loadInter()
        }

        // Lets a native ad stored by an earlier fillNative call fill the new view after it is
        // recreated.
        if (nativeAd != null) {
            fillNative(nativeAd!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so that adHelper always knows whether the dialog is in the
        // foreground.
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    fun loadInter() {
        // Hiding the close button and the offer while the progress bar runs keeps the user from
        // tapping again during loading.
        requireView().findViewById<TextView>(R.id.tvClose).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clReward).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        // Both interType and getAdStatus must be nonzero for an interstitial to be requested. If
        // either is 0, the reward is granted with no ad after 1000 ms.
        if (dataRepository.interType != 0 && dataRepository.getAdStatus() != 0) {
            adHelper.initInterAds(requireActivity(), interCallback)
        } else {
            Handler(Looper.myLooper()!!).postDelayed({
                // If the fragment was detached during the delay, the reward is skipped, but
                // dismiss still runs.
                if (context != null) (requireContext() as MainActivity).reward(rewardSeconds)
                dismiss()
            }, 1000)
        }
    }

    private var interCallback: InterCallback = object : InterCallback {
        // The reward is granted as soon as the ad is shown, not when it is closed.
        override fun onInterShowed() {
            (requireContext() as MainActivity).reward(rewardSeconds)
            // Inter type 2 opens InterCloserActivity shortly after the ad is shown
            if (dataRepository.interType == 2) {
                Handler(Looper.myLooper()!!).postDelayed({
                    startActivity(Intent(requireContext(), InterCloserActivity::class.java))
                    dismiss()
                }, 50)
            } else {
                dismiss()
            }
        }

        override fun onInterFailed() {
            // The controls are restored and rewardSeconds is kept, so tapping the offer again
            // repeats the same request.
            Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
            requireView().findViewById<TextView>(R.id.tvClose).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clReward).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
        }
    }

    fun fillNative(nativeAd: NativeAd) {
        // Stored so that onViewCreated can populate the ad again later.
        this.nativeAd = nativeAd
        val rlAd = requireView().findViewById<RelativeLayout>(R.id.rlAd)
        if (rlAd != null) {
            AdHelper.populateAd(rlAd, nativeAd, false)
            // With nativeType 2, every view inside the ad container is disabled with
            // setAllEnabled(false).
            if (dataRepository.nativeType == 2) {
                requireView().findViewById<RelativeLayout>(R.id.rlAd).setAllEnabled(false)
            }
        }
    }
}
