/*
 * Records wall-clock timestamps as a Lynx page moves through its loading stages and reports each
 * stage as a monitoring event tagged with a "trigger" name. Lifecycle callbacks store their
 * timestamp on the calling thread, then build the category and metric JSON inside asyncExecute and
 * pass it to reportIfEnabled. reportIfEnabled forwards only when the old-monitor-report setting is
 * on, and report then sends each event both to LynxMonitor and to the base session. Stages are
 * expected in order: begin, request and load JS, page start, start load, view attach, page finish
 * and first draw. Intervals are differences between the stored stamps. Bridge and fetch
 * completions go straight to LynxMonitor and bypass that gate.
 */
package com.bytedance.ies.bullet.kit.lynx.monitor

import android.net.Uri
import android.os.SystemClock
import android.view.View
import com.bytedance.android.monitor.entity.JsbErrorData
import com.bytedance.android.monitor.entity.JsbInfoData
import com.bytedance.android.monitor.lynx.LynxMonitor
import com.bytedance.android.monitor.lynx.config.LynxMonitorConfig
import com.bytedance.android.monitor.lynx.data.entity.LynxJsbFetchErrorData
import com.bytedance.ies.bullet.core.common.wrap
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.monitor.AbstractKitMonitorSession
import com.bytedance.ies.bullet.core.monitor.ApiRequest
import com.bytedance.ies.bullet.core.monitor.ApiResultException
import com.bytedance.ies.bullet.core.monitor.IUnitIdentifier
import com.bytedance.ies.bullet.core.monitor.JsbComplete
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.zenlafen.tasm.LynxView
import org.json.JSONObject

/**
 * Monitor session for one Lynx page. Its state is the stage timestamps, plus the template source
 * and duration recorded while the JS loads.
 */
class LynxMonitorSession(uri: Uri, providerFactory: ContextProviderFactory, bid: String, pid: String) : AbstractKitMonitorSession(
    uri, providerFactory, bid, pid), ILynxMonitorSession {

    override val platform: Int = 3

    override val enablePerformanceMonitor: Boolean = true

    /**
     * Resolved from the provider factory on first access, without synchronization. It may be null,
     * so each use goes through ?.let.
     */
    private val lynxView by lazy(LazyThreadSafetyMode.NONE) {
        providerFactory.provideInstance(LynxView::class.java)
    }

    private val lynxMonitorConfig by lazy(LazyThreadSafetyMode.NONE) {
        providerFactory.provideInstance(LynxMonitorConfig::class.java)
    }

    /**
     * Each stamp is in epoch milliseconds, and 0 means the stage has not been reached.
     * finalTrigger and the guards in reportFirstDraw rely on that 0.
     */
    private var loadUrlTime = 0L
    private var requestJsTime = 0L
    private var pageStartTime = 0L
    private var startLoadTime = 0L
    private var pageFinishTime = 0L
    private var viewAttachTime = 0L
    private var firstDrawTime = 0L

    /**
     * Holds the template source type and the load duration as a string. reportLoadJs writes it and
     * reportStartLoad reads it, so template info is sent only if JS loading was reported first.
     */
    private var loadInfo: Pair<String, String>? = null

    /**
     * Names the latest stage reached, checked from last to first. For example, with firstDrawTime
     * 0 and viewAttachTime set, it yields "on_view_attach" whatever the earlier stamps are.
     */
    private val finalTrigger: String
        get() {
            return when {
                firstDrawTime > 0L -> "first_draw_time"
                viewAttachTime > 0L -> "on_view_attach"
                pageFinishTime > 0L -> "page_finish_time"
                startLoadTime > 0L -> "start_load_time"
                pageStartTime > 0L -> "page_start_time"
                loadUrlTime > 0L -> "load_url"
                else -> "none"
            }
        }


    //请求js
    override fun reportRequestJs(isDynamic: Int) {
        // Stored outside the async block so reportLoadJs can compute request_js_time against it.
        requestJsTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "request_js")
                put("is_dynamic", isDynamic.toString())
            }
            reportIfEnabled("hybrid_app_monitor_load_url_event", unitIdentifier, category)
        }
    }

    //加载js
    override fun reportLoadJs(isDynamic: Int, loadFrom: String?, loadDuration: Long) {
        // Computed at call time on the calling thread, not when the async block runs.
        val requestJsInterval = System.currentTimeMillis() - requestJsTime
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "load_js")
                put("is_dynamic", isDynamic.toString())
                put("load_from", loadFrom ?: "unknown")
            }
            val metrics = JSONObject().apply {
                put("request_js_time", requestJsInterval)
            }
            reportIfEnabled("hybrid_app_monitor_load_url_event", unitIdentifier, category, metrics)
        }
        // Runs synchronously, so loadInfo is set before this method returns.
        recordLoadInfo(loadFrom, loadDuration)
    }

    //加载jsBundle
    private fun recordLoadInfo(loadFrom: String?, loadDuration: Long) {
        val loadType: String
        // Maps the loader's source name to a template type. For example, "surl" gives "cdn" and
        // "surl_cache" gives "cdnCache". "file", "update_reject", any unknown name and null all
        // give "offline".
        when (loadFrom) {
            "asset" -> {
                loadType = "buildIn"
            }
            "update" -> {
                loadType = "gecko"
            }
            "surl", "surl_cache" -> {
                loadType = if (loadFrom == "surl") "cdn" else "cdnCache"
            }
            "file", "update_reject" -> {
                loadType = "offline"
            }
            else -> {
                loadType = "offline"
            }
        }
        // The duration is kept as a string because reportTemplateInfo takes it in that form.
        loadInfo = Pair(loadType, loadDuration.toString())
    }

    //页面加载开始
    override fun reportPageStart() {
        pageStartTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "page_start_time")
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category)
        }
    }

    //native 渲染开始
    override fun reportStartLoad() {
        startLoadTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "start_load_time")
            }
            val metrics = JSONObject().apply {
                // Reads both fields when the block runs. For example, page start at 1000 and start
                // load at 1250 give 250.
                put("lynx_load_interval", startLoadTime - pageStartTime)
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category, metrics)
        }

        // Context and template info are attached only when both the view and loadInfo are present,
        // and otherwise skipped silently.
        lynxView?.let { lynxView ->
            loadInfo?.let { info ->
                LynxMonitor.INSTANCE.addContext(lynxView, "bullet_schema", uri.toString())

                LynxMonitor.INSTANCE.addContext(lynxView, "lynx_template_from", info.first)
                // Passes the mapped type, such as "cdn", and the duration string, such as "420".
                LynxMonitor.INSTANCE.reportTemplateInfo(lynxView, info.first, info.second)
            }
        }
    }

    //native 渲染结束
    override fun reportPageFinish() {
        pageFinishTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "page_finish_time")
            }
            val metrics = JSONObject().apply {
                // With begin at 1000, start load at 1300 and finish at 1800, page_finish_interval
                // is 500 and load_interval is 800.
                put("page_finish_interval", pageFinishTime - startLoadTime)
                put("load_interval", pageFinishTime - loadUrlTime)
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category, metrics)
        }
    }

    //首屏
    override fun reportFirstDraw() {
        firstDrawTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "first_draw_time")
            }
            val metrics = JSONObject().apply {
                // Each interval is added only when its starting stamp is set, so a skipped stage
                // leaves the metric out rather than subtracting 0.
                if (startLoadTime > 0L) {
                    put("first_draw_interval", firstDrawTime - startLoadTime)
                }
                if (viewAttachTime > 0L) {
                    put("render_interval", firstDrawTime - viewAttachTime)
                }
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category, metrics)

            // The same first-draw moment is also reported on the load-url stream as "on_load",
            // giving the total time from begin.
            val category2 = JSONObject().apply {
                put("trigger", "on_load")
            }
            val metrics2 = JSONObject().apply {
                if (loadUrlTime > 0L) {
                    put("page_load_interval", firstDrawTime - loadUrlTime)
                }
            }
            reportIfEnabled("hybrid_app_monitor_load_url_event", unitIdentifier, category2, metrics2)
        }
    }

    //数据变更
    override fun reportPageUpdate() {
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "page_update_time")
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category)
        }
    }

    //加载失败
    override fun reportLoadFailed(reason: String?) {
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "load_failed")
                if (reason != null) {
                    put("reason", reason)
                }
            }
            reportIfEnabled("hybrid_app_monitor_lynx_exception", unitIdentifier, category)
        }
    }

    //页面错误
    override fun reportReceiveError(reason: String?) {
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "receive_error")
                if (reason != null) {
                    put("reason", reason)
                }
            }
            reportIfEnabled("hybrid_app_monitor_lynx_error", unitIdentifier, category)
        }
    }

    //首屏 perf
    override fun reportPageFirstLoadPerf(perf: JSONObject?) {
        asyncExecute {
            perf?.let {
                val category = JSONObject().apply {
                    put("trigger", "page_first_load_perf_time")
                }
                // Keeps only keys whose value reads as a non-negative number. For example,
                // {"fcp":120,"tag":"x","err":-1} yields {"fcp":120.0}, because "x" falls back to
                // -1.0 and negatives are dropped.
                val metrics = JSONObject()
                for (next in it.keys()) {
                    val optDouble = it.optDouble(next, -1.0)
                    if (optDouble >= 0) {
                        metrics.put(next, optDouble)
                    }
                }
                reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category, metrics)
            }
        }
    }

    override fun begin(id: String) {
        super.begin(id)
        // Stamped after super.begin. This is the base for load_interval, wait_attach_interval and
        // page_load_interval, and it is the earliest stage finalTrigger knows.
        this.loadUrlTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "load_url")
            }
            reportIfEnabled("hybrid_app_monitor_load_url_event", unitIdentifier, category)
        }
    }

    override fun onApiComplete(request: ApiRequest, error: ApiResultException?) {
        // Completions arriving while the session is not activated are dropped.
        if (!isActivated()) {
            return
        }
        lynxView?.let {
            LynxMonitor.INSTANCE.reportJsbFetchError(it,
                LynxJsbFetchErrorData().apply {
                    method = "fetch"
                    url = request.url
                    // When error is null, this becomes the string "null".
                    errorMessage = error?.formatData.toString()
                }
            )
        }
    }

    override fun onBridgeComplete(complete: JsbComplete) {
        if (!isActivated()) {
            return
        }
        // A failed bridge call is reported as an error and, below, also as info. Every completion
        // reaches reportJsbInfo.
        if (!complete.success()) {
            lynxView?.let {
                LynxMonitor.INSTANCE.reportJsbError(it,
                    JsbErrorData().apply {
                        bridgeName = complete.bridgeName
                        errorCode = complete.status
                        errorMessage = complete.errorMessage
                    }
                )
            }
        }
        lynxView?.let {
            LynxMonitor.INSTANCE.reportJsbInfo(it,
                JsbInfoData().apply {
                    bridgeName = complete.bridgeName
                    statusCode = complete.status
                    statusDescription = complete.errorMessage
                    invokeTime = complete.invokeTime
                    // Callback time comes from the monotonic elapsedRealtime clock, not from the
                    // wall clock used by the stage stamps.
                    callbackTime = SystemClock.elapsedRealtime()
                    // costTime stays unset when no invoke time was recorded.
                    if (invokeTime != 0L) {
                        costTime = callbackTime - invokeTime
                    }
                }
            )
        }
    }

    override fun onViewAttachedToWindow(v: View?) {
        // Stage stamp used both for render_interval in reportFirstDraw and for the
        // "on_view_attach" final trigger.
        viewAttachTime = System.currentTimeMillis()
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "on_view_attach")
            }
            val metrics = JSONObject().apply {
                put("wait_attach_interval", viewAttachTime - loadUrlTime)
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category, metrics)
        }
    }

    override fun onViewDetachedFromWindow(view: View?) {
        asyncExecute {
            val category = JSONObject().apply {
                put("trigger", "on_view_detach")
                // Evaluated when the async block runs, so it reflects every stage stamped up to
                // then.
                put("final_trigger", finalTrigger)
            }
            reportIfEnabled("hybrid_app_monitor_lynx_timeline_event", unitIdentifier, category)
        }
    }

    /**
     * Every lifecycle event goes through here. It reports only when settings, their
     * lynxMonitorConfig and enableOldMonitorReport all give true, so a null settings or config
     * reports nothing.
     */
    private fun reportIfEnabled(
        serviceName: String,
        identifier: IUnitIdentifier,
        category: JSONObject?,
        metric: JSONObject? = null,
        extra: JSONObject? = null
    ) {
        if (settings?.lynxMonitorConfig?.enableOldMonitorReport() == true) {
            report(serviceName, identifier, category, metric, extra)
        }
    }

    override fun report(
        eventName: String,
        identifier: IUnitIdentifier,
        category: JSONObject?,
        metrics: JSONObject?,
        extra: JSONObject?
    ) {
        // The raw category goes to LynxMonitor. The base report gets reportCategory instead,
        // which carries the engine SDK version when the container provides one.
        LynxMonitor.INSTANCE.reportCustom(
            lynxView, eventName, lynxView?.templateUrl, category, metrics, extra, null, true
        )

        // A new object, so adding the version key below leaves the category already given to
        // LynxMonitor untouched.
        val reportCategory = JSONObject()
        category?.let { reportCategory.wrap(it) }
        // The version is added only when the container API, its kitApi and kitSDKVersion are all
        // non-null.
        providerFactory.provideInstance(ILynxKitContainerApi::class.java)?.kitApi?.kitSDKVersion?.let { version ->
            reportCategory.put("engin_sdk_version", version)
        }
        super.report(eventName, identifier, reportCategory, metrics, extra)
    }
}
