/*
 * Routes Lynx engine logging to ALog when that library is present and to the base delegate's own
 * output otherwise. Each construction probes ALog once in init. Success sets the instance flag and
 * stores ALog's write function address in the shared companion field; failure only prints a
 * warning stack trace. Every level method joins the caller's tag and message and sends them under
 * the fixed tag lynx.
 */
package com.bytedance.sdk.bdlynx.log

import android.util.AndroidRuntimeException
import com.zenlafen.tasm.base.AbsLogDelegate
import com.zenlafen.tasm.base.LogSource
import com.ss.android.agilelogger.ALog

open class LynxLogDelegate : AbsLogDelegate() {
    /**
     * True only after the ALog probe in init succeeded; it decides where each level method writes.
     */
    private var aLogEnabled = false
    override fun k(tag: String?, msg: String?) {

    }

    override fun type(): Int {
        return 1
    }

    /**
     * Java logs pass from mMinimumLoggingLevel up, while native logs pass only at level 8, the
     * same value getMinimumLoggingLevel returns.
     */
    override fun isLoggable(source: LogSource, level: Int): Boolean {
        return (source === LogSource.JAVA && level >= mMinimumLoggingLevel)
                || (source === LogSource.Native && level == 8)
    }

    override fun v(tag: String?, msg: String?) {
        if (aLogEnabled) {
            // The message becomes tag_msg, for example tag View and msg ok give View_ok; a null
            // tag or msg appears as the text null.
            ALog.v(logTag, "${tag}_${msg}")
        } else {
            super.v(logTag, "${tag}_${msg}")
        }
    }

    override fun d(tag: String?, msg: String?) {
        if (aLogEnabled) {
            ALog.d(logTag, "${tag}_${msg}")
        } else {
            super.d(logTag, "${tag}_${msg}")
        }
    }

    override fun i(tag: String?, msg: String?) {
        if (aLogEnabled) {
            ALog.i(logTag, "${tag}_${msg}")
        } else {
            super.i(logTag, "${tag}_${msg}")
        }
    }

    override fun w(tag: String?, msg: String?) {
        if (aLogEnabled) {
            ALog.w(logTag, "${tag}_${msg}")
        } else {
            super.w(logTag, "${tag}_${msg}")
        }
    }

    override fun e(tag: String?, msg: String?) {
        if (aLogEnabled) {
            ALog.e(logTag, "${tag}_${msg}")
        } else {
            super.e(logTag, "${tag}_${msg}")
        }
    }

    /**
     * logLevel is not used: every message goes out at verbose level.
     */
    override fun log(logLevel: Int, tag: String?, message: String?) {
        if (aLogEnabled) {
            ALog.v(logTag, "${tag}_${message}")
        } else {
            super.v(logTag, "${tag}_${message}")
        }
    }

    override fun getMinimumLoggingLevel(): Int {
        return 8
    }

    companion object {

        private val instance = LynxLogDelegate()

        /**
         * Stays 0 until an instance's init gets the address from ALog; all instances share it, so
         * the last successful probe sets it.
         */
        private var aLogWriteFuncAddr = 0L

        private var logTag = "lynx"

        fun getWriteFuncAddr(): Long {
            return aLogWriteFuncAddr
        }
    }

    /**
     * Throwable is caught so that a missing ALog class, which raises a linkage error rather than
     * an Exception, leaves the delegate on base output instead of failing construction.
     */
    init {
        try {
            aLogWriteFuncAddr = ALog.getALogSimpleWriteFuncAddr()
            aLogEnabled = true
        } catch (e: Throwable) {
            AndroidRuntimeException("Just warning log, No ALog dependency found").printStackTrace()
        }
    }
}
