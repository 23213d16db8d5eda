/*
 * Main screen. The switch starts a proxy load in MainViewModel, and the observed status then
 * starts VpnService with the loaded proxy, shows an error, or opens RewardDialog when no time is
 * left. A runnable repeating once a second shows countSeconds while the screen is resumed. Native
 * ads are fetched only when both ad settings are on, and they fill the reward dialog whichever
 * comes first, the ad or the dialog.
 */
package com.galvavo.serviceproxy.screens.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService.prepare
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.nativead.NativeAd
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.model.Status
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.screens.BaseActivity
import com.galvavo.serviceproxy.screens.rate.rate
import com.galvavo.serviceproxy.screens.reward.RewardDialog
import com.galvavo.serviceproxy.screens.settings.SettingsActivity
import com.galvavo.serviceproxy.service.VpnService
import com.galvavo.serviceproxy.utils.ad.AdHelper
import com.galvavo.serviceproxy.utils.ad.NativeCallBack
import com.galvavo.serviceproxy.utils.changeState
import com.galvavo.serviceproxy.utils.getResource
import com.galvavo.serviceproxy.utils.rotate
import com.galvavo.serviceproxy.view.CustomSwitch

class MainActivity : BaseActivity(R.layout.main_screen) {
    private lateinit var dataRepository: DataRepository
    private lateinit var viewModel: MainViewModel
    private lateinit var switch: CustomSwitch
    private val adHelper = AdHelper()
    private var nativeAd: NativeAd? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Registered as a field because launchers must be registered before the activity starts; if
     * the user refuses VPN consent, the switch turns back off.
     */
    private val consent: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) viewModel.load() else switch.changeState(false, switchListener)
    }

    private val switchListener = object : CustomSwitch.onDraggableSwitchListener {
        override fun onCheckedChanged(isChecked: Boolean) {
            if (!isChecked) {
                // Turning the switch off stops the service straight away.
                stopService(Intent(this@MainActivity, VpnService::class.java))
            } else {
                // prepare returns an Intent only while VPN consent is still needed; otherwise the
                // load starts at once.
                val consentIntent = prepare(this@MainActivity)
                if (consentIntent != null) consent.launch(consentIntent) else viewModel.load()
            }
        }
    }

    // Shows the time left each second; the VpnService spends it and stops at 0.
    private val showTime = object : Runnable {
        override fun run() {
            val seconds = dataRepository.countSeconds
            // For example, 98 seconds are shown as 00:01:38.
            findViewById<TextView>(R.id.tvTime).text =
                String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            if (seconds == 0 && switch.isChecked) switch.changeState(false, switchListener)
            // Removing first keeps a single pending copy, even when onResume or reward also calls
            // run directly.
            handler.removeCallbacks(this)
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the one repository shared with VpnService, so both see the same countSeconds.
        dataRepository = (applicationContext as App).repository
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.repository = dataRepository
        switch = findViewById(R.id.swVpn)
        // The switch starts in the state given by the isRunning extra, or off when the extra is
        // missing.
        switch.changeState(intent.getBooleanExtra(EXTRA_RUNNING, false), switchListener)
        findViewById<ImageView>(R.id.ivSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        val ivLoading = findViewById<ImageView>(R.id.ivLoading)
        viewModel.status.observe(this) {
            ivLoading.clearAnimation()
            when (it!!) {
                Status.LOADING -> ivLoading.rotate()
                Status.LOADED -> {
                    // Relies on the proxy being set whenever the status is LOADED.
                    val proxy = viewModel.proxyConfigLiveData.value!!
                    startService(Intent(this, VpnService::class.java).putExtra(VpnService.EXTRA_PROXY, proxy))
                    findViewById<TextView>(R.id.tvCountry).text = proxy.country.uppercase()
                    // For country "de", the label reads "DE" and getResource receives "de".
                    findViewById<ImageView>(R.id.ivFlag).setImageDrawable(getResource(proxy.country.lowercase()))
                }
                Status.ERROR -> {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show()
                    switch.changeState(false, switchListener)
                }
                Status.TIME_OVER -> {
                    switch.changeState(false, switchListener)
                    RewardDialog().show(supportFragmentManager, RewardDialog.TAG)
                    // Runs the show transaction now, so that the dialog can be found by its tag on
                    // the next line.
                    supportFragmentManager.executePendingTransactions()
                    // Fills the dialog with an ad that loaded before the dialog existed; an ad
                    // that loads later is filled from onNativeLoaded.
                    nativeAd?.let { fillRewardNative(it) }
                }
            }
        }
        // Shown only on a first create, not on a recreation, and from the second launch on while
        // the rate flag holds: amountLaunch 1 opens nothing, and 2 opens rate.
        if (savedInstanceState == null && dataRepository.amountLaunch > 1 && dataRepository.isNeedShowRate) {
            startActivity(Intent(this, rate::class.java))
        }
        // Both nativeType and adStatus must be nonzero; if either is 0, no native ad is loaded.
        if (dataRepository.nativeType != 0 && dataRepository.adStatus != 0) {
            adHelper.initNative(this, object : NativeCallBack {
                override fun onNativeLoaded(nativeAd: NativeAd) {
                    // Kept so that a dialog opened later can be filled, and so that onDestroy can
                    // destroy the ad.
                    this@MainActivity.nativeAd = nativeAd
                    fillRewardNative(nativeAd)
                }
            })
        }
    }

    /**
     * Does nothing until the dialog is attached and has a view.
     */
    private fun fillRewardNative(nativeAd: NativeAd) {
        (supportFragmentManager.findFragmentByTag(RewardDialog.TAG) as? RewardDialog)?.takeIf { it.view != null }
            ?.fillNative(nativeAd)
    }

    fun reward(seconds: Int) {
        // For example, 0 plus 90 gives 90, and the display shows 00:01:30 at once instead of on
        // the next tick.
        dataRepository.countSeconds += seconds
        showTime.run()
    }

    override fun onResume() {
        super.onResume()
        showTime.run()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(showTime)
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        adHelper.destroy()
    }

    companion object {
        private const val EXTRA_RUNNING = "isRunning"

        fun newInstant(context: Context, isRunning: Boolean): Intent =
            Intent(context, MainActivity::class.java).putExtra(EXTRA_RUNNING, isRunning)
    }
}
