// Stand-in for the SDK's API logger: writes to the platform log.
package com.bytedance.ug.sdk.niu.api.log

import android.util.Log

object NiuApiLogger {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
