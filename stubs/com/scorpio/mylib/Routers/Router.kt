/* Stub of the scorpio library's router: opens a link with an ACTION_VIEW intent. */
package com.scorpio.mylib.Routers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

class Router {
    class Builder {
        private var url: String? = null
        private var context: Context? = null

        fun url(url: String?) = apply { this.url = url }

        fun context(context: Context) = apply { this.context = context }

        fun navigate() {
            val link = url
            val from = context
            if (link.isNullOrEmpty() || from == null) return
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            from.startActivity(intent)
        }
    }
}
