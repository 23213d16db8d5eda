/*
 * Rating prompt that marks the rate request as handled in the repository as soon as it is created.
 * Its button opens this app's store listing and then closes the screen.
 */
package com.galvavo.serviceproxy.screens.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import com.galvavo.serviceproxy.App
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.screens.BaseActivity

class rate : BaseActivity(R.layout.rate_screen) {
    lateinit var dataRepository: DataRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataRepository = (applicationContext as App).repository
        // This runs on every creation, before any tap, so the flag is cleared even if the user
        // leaves without rating.
        dataRepository.setNeedShowRate(false)

        findViewById<Button>(R.id.btnRate).setOnClickListener {
            // Opens the Play Store app, falling back to the web store page.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // Reached when no installed app handles the market scheme, for example on a device
                // without the store app.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
            // The screen finishes after either intent starts, so returning from the store does not
            // land back on this prompt.
            finish()
        }
    }
}
