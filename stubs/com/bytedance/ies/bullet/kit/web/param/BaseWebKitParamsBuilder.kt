// Stand-in for the web kit's URI builder: webview://webview?url=<page>.
package com.bytedance.ies.bullet.kit.web.param

import android.net.Uri

class BaseWebKitParamsBuilder(private val uri: Uri) {
    fun createBuilder(): Uri.Builder =
        Uri.Builder().scheme("webview").authority("webview").appendQueryParameter("url", uri.toString())
}
