// Stand-in for the engine set-up's thread helper: a background executor and the main looper.
package com.bytedance.sdk.bdlynx.base.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadDispatcher {
    private val background = Executors.newCachedThreadPool()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun runBackground(block: () -> Unit) {
        background.execute(block)
    }

    fun runMain(block: () -> Unit) {
        main.post(block)
    }
}
