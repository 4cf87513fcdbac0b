// Stand-in for the template engine's logging delegate: receives the engine's log lines; the default
// bodies write them to android.util.Log.
package com.zenlafen.tasm.base

import android.util.Log

abstract class AbsLogDelegate {
    protected var mMinimumLoggingLevel: Int = Log.VERBOSE

    /** Key log lines. */
    open fun k(tag: String?, msg: String?) {
        Log.i(tag, msg.orEmpty())
    }

    open fun type(): Int = 0

    open fun isLoggable(source: LogSource, level: Int): Boolean = level >= getMinimumLoggingLevel()

    open fun v(tag: String?, msg: String?) {
        Log.v(tag, msg.orEmpty())
    }

    open fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.orEmpty())
    }

    open fun i(tag: String?, msg: String?) {
        Log.i(tag, msg.orEmpty())
    }

    open fun w(tag: String?, msg: String?) {
        Log.w(tag, msg.orEmpty())
    }

    open fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.orEmpty())
    }

    /** [logLevel] is an android.util.Log priority. */
    open fun log(logLevel: Int, tag: String?, message: String?) {
        Log.println(logLevel, tag, message.orEmpty())
    }

    open fun getMinimumLoggingLevel(): Int = mMinimumLoggingLevel
}
