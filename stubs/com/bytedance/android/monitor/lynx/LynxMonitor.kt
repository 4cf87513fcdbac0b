// Stand-in for the monitor SDK's engine-page monitor: keeps what it is told per view and the
// reported events, in order, and logs them.
package com.bytedance.android.monitor.lynx

import android.util.Log
import com.bytedance.android.monitor.entity.JsbErrorData
import com.bytedance.android.monitor.entity.JsbInfoData
import com.bytedance.android.monitor.lynx.data.entity.LynxJsbFetchErrorData
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LynxMonitor private constructor() {
    class Report(val view: LynxView?, val eventName: String, val data: Any?)

    val reports = CopyOnWriteArrayList<Report>()
    private val contexts = WeakHashMap<LynxView, MutableMap<String, String>>()

    fun getContext(view: LynxView): Map<String, String> = contexts[view].orEmpty()

    fun addContext(view: LynxView, key: String, value: String) {
        contexts.getOrPut(view) { mutableMapOf() }[key] = value
    }

    fun reportTemplateInfo(view: LynxView, from: String, duration: String) = add(view, "template_info", "$from $duration")

    fun reportJsbFetchError(view: LynxView, data: LynxJsbFetchErrorData) = add(view, "jsb_fetch_error", data)

    fun reportJsbError(view: LynxView, data: JsbErrorData) = add(view, "jsb_error", data)

    fun reportJsbInfo(view: LynxView, data: JsbInfoData) = add(view, "jsb_info", data)

    fun reportCustom(view: LynxView?, eventName: String, url: String?, category: JSONObject?, metric: JSONObject?,
                     extra: JSONObject?, common: JSONObject?, canSample: Boolean) =
        add(view, eventName, JSONObject().put("url", url).put("category", category).put("metric", metric).put("extra", extra))

    private fun add(view: LynxView?, eventName: String, data: Any?) {
        reports += Report(view, eventName, data)
        Log.i("LynxMonitor", "$eventName $data")
    }

    companion object {
        @JvmField
        val INSTANCE = LynxMonitor()
    }
}
