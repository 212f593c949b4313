package com.lorvono.rajgolden

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

/**
 * Chart viewer. The extra "id" is the chart URL; it may be empty (StarlineGame passes "" until its
 * list has loaded), and then nothing is loaded.
 */
class WebViewActivity : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var webView: WebView
    lateinit var progressbar: ProgressBar

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        imgback = findViewById(R.id.imgback)
        webView = findViewById(R.id.webView)
        progressbar = findViewById(R.id.progressbar)

        imgback.setOnClickListener {
            onBackPressed()
        }

        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links open inside this WebView instead of a browser.
        webView.webViewClient = object : WebViewClient() {
            // The spinner is hidden only here, so a page that never finishes keeps it spinning.
            override fun onPageFinished(view: WebView?, url: String?) {
                progressbar.visibility = View.GONE
            }
        }

        val url = intent.getStringExtra("id")
        // With no URL nothing loads and onPageFinished never comes, so the spinner is hidden here.
        if (url.isNullOrEmpty()) {
            progressbar.visibility = View.GONE
        } else {
            webView.loadUrl(url)
        }
    }
}
