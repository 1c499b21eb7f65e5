/*
 * Fills the screen with a WebView and loads the url extra; a plain WebViewClient keeps followed
 * links inside this view, and without the extra nothing loads.
 */
package com.ixvolin.myteachers

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 打开 url 参数指定的网页（用户协议、隐私政策）
 */
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
