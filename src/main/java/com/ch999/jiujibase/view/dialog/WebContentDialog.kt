package com.ch999.jiujibase.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView

/** A web page in a dialog at the bottom of the screen. */
class WebContentDialog(context: Context) : Dialog(context) {
    /** heightRatio is the dialog's share of the screen's height. */
    fun showUrl(url: String?, heightRatio: Float) {
        if (url.isNullOrEmpty()) return
        val webView = WebView(context)
        setContentView(webView)
        webView.loadUrl(url)
        show()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (context.resources.displayMetrics.heightPixels * heightRatio).toInt())
        window?.setGravity(Gravity.BOTTOM)
    }
}
