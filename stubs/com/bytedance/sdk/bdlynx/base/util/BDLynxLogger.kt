// Stand-in for the engine set-up's logger: writes to the platform log.
package com.bytedance.sdk.bdlynx.base.util

import android.util.Log

object BDLynxLogger {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
