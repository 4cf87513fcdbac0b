/*
 * Forwards a custom event from a LynxView to LynxMonitor, adding the view's templateUrl and a JSON
 * object with a fixed virtual_aid entry to the caller's category, metric, extra and sampling flag.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.android.monitor.lynx.LynxMonitor
import com.zenlafen.tasm.LynxView

import org.json.JSONObject

/**
 * 自定义事件的上报
 */
object NiuCustomReporter {

    /**
     * 代理所有的自定义事件
     */
    @JvmStatic
    fun reportCustomEvent(
        view: LynxView,
        eventName: String,
        category: JSONObject? = null,  // tag, group
        metric: JSONObject? = null,    // 指标
        extra: JSONObject? = null,     // 拓展字段
        canSample: Boolean = true,     // 是否允许被采样
    ) {
        LynxMonitor.INSTANCE.reportCustom(
            view,
            eventName,
            view.templateUrl,
            category,
            metric,
            extra,
            JSONObject().apply {
                // runCatching swallows any JSONException from put, so the event is still reported,
                // with an empty object in that case.
                runCatching {
                    put("virtual_aid", "VIRTUAL_AID_PLACEHOLDER")
                }
            },
            canSample
        )
    }
}
