// Stand-in for the app framework's application-context holder: the host sets the context and the
// release channel once at start.
package com.bytedance.ies.ugc.appcontext

import android.content.Context

object AppContextManager {
    private var context: Context? = null
    private var channel: String? = null

    @JvmStatic
    fun init(context: Context, channel: String? = null) {
        this.context = context.applicationContext ?: context
        this.channel = channel
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        checkNotNull(context) { "AppContextManager.init has not been called" }

    @JvmStatic
    fun getChannel(): String? = channel
}
