// Stand-in for the app's logger: writes to the platform log; there is no native writer, so its
// address is 0.
package com.ss.android.agilelogger

import android.util.Log

object ALog {
    @JvmStatic
    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable) {
        Log.e(tag, msg, t)
    }

    /** Address of a native log write function for engines that log natively; none here. */
    @JvmStatic
    fun getALogSimpleWriteFuncAddr(): Long = 0L
}
