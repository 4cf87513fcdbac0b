// Stand-in for the template engine's logger: hands each line to the delegates that accept it, or to
// android.util.Log when none is added.
package com.zenlafen.tasm.base

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object LLog {
    private val delegates = CopyOnWriteArrayList<AbsLogDelegate>()

    /** Address of the native log writer handed over by the host; kept as given. */
    @Volatile
    var aLogWriteFuncAddr: Long = 0L
        private set

    @JvmStatic
    fun initALog(writeFuncAddr: Long) {
        aLogWriteFuncAddr = writeFuncAddr
    }

    @JvmStatic
    fun addLoggingDelegate(delegate: AbsLogDelegate?) {
        if (delegate != null && delegate !in delegates) delegates += delegate
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (delegates.isEmpty()) {
            Log.e(tag, msg.orEmpty())
            return
        }
        for (delegate in delegates) {
            if (delegate.isLoggable(LogSource.JAVA, Log.ERROR)) delegate.e(tag, msg)
        }
    }
}
