package com.brarato.web

import android.os.Bundle
import android.view.View
import com.brarato.base.ui.BaseActivity
import com.brarato.ui.widget.XWebView

/** 打开 intent 数据中的网页 */
class WebActivity : BaseActivity() {

    private lateinit var webView: XWebView

    override fun buildView(): View = XWebView(this).also { webView = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView.loadUrl(intent.dataString ?: return)
    }
}
