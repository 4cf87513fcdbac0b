// Stand-in for the SDK's release logger: writes to the platform log.
package com.bytedance.ug.sdk.niu.api.log

import android.util.Log

object NiuALog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable) {
        Log.e(tag, msg, t)
    }
}
