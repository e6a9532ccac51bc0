/*
 * Shows a page title and loads a link, both read from the intent extras, in a WebView.
 */
package com.wx.account.koala.ui.wb

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil

/**
 * The web page screen: shows the "title" extra and loads the "url" extra.
 */
class KLWebActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_title))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        // The back view is looked up as a TextView, so the layout's iv_back must be a TextView or
        // one of its subclasses.
        findViewById<TextView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webView)
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // passing it to an outside browser.
        webView.webViewClient = WebViewClient()
        // When the "url" extra is missing, an empty string is loaded.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun initData() {}
}
