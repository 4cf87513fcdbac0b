// Stand-in for the engine set-up's timer: milliseconds on the uptime clock.
package com.bytedance.sdk.bdlynx.base.timing

import android.os.SystemClock

object PerfTimer {
    fun start(): Long = SystemClock.uptimeMillis()

    fun elapsed(start: Long): Long = SystemClock.uptimeMillis() - start
}
