/*
 * Screen that shows the privacy policy page in a WebView under the privacy title; the back icon
 * acts like the system back press.
 */
package com.galvavo.serviceproxy.screens.policy

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.screens.BaseActivity

class policy : BaseActivity(R.layout.privacy_screen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).setText(R.string.privacy)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // Overview mode zooms out so the full width of the page fits the view.
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to an external browser.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()

        load()
    }

    private fun load() {
        findViewById<WebView>(R.id.webView).loadUrl("https://docs.example/document/privacy-policy")
    }
}
