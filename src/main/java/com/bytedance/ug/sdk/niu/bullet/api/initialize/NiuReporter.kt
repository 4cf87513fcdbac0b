/*
 * Adapts the container's IReporter to the monitor SDK and keeps no state.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.android.monitor.lynx.LynxMonitor
import com.bytedance.ies.bullet.core.monitor.IReporter

import org.json.JSONObject

/**
 * Hands the container's monitor events to the monitor SDK as custom events with no view.
 */
class NiuReporter : IReporter {
    override fun report(eventName: String, category: JSONObject?, metrics: JSONObject?, extra: JSONObject?) {
        // Only the event name and the three JSON objects are passed on; the other slots get null
        // and the last argument true.
        LynxMonitor.INSTANCE.reportCustom(null, eventName, null, category, metrics, extra, null, true)
    }
}
