// Stand-in for the template engine's page view: a FrameLayout that keeps its clients, global props,
// the page's own behaviours and the global events sent to it. Rendering parses
// nothing; it reports the load of the given bytes to the clients.
package com.zenlafen.tasm

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.concurrent.CopyOnWriteArrayList

open class LynxView(context: Context) : FrameLayout(context) {
    private val clients = CopyOnWriteArrayList<LynxViewClient>()
    private var globalProps: Map<String, Any>? = null
    private val events = ArrayList<Pair<String, Any?>>()

    /** The base URL of the last rendered template. */
    var templateUrl: String? = null
        private set

    private val behaviorMap = LinkedHashMap<String, com.zenlafen.tasm.behavior.Behavior>()

    /** The page's own behaviours, by name; a later one replaces an earlier one of the same name. */
    val behaviors: Map<String, com.zenlafen.tasm.behavior.Behavior>
        get() = behaviorMap

    fun addBehaviors(list: List<com.zenlafen.tasm.behavior.Behavior>?) {
        list?.forEach { behaviorMap[it.name] = it }
    }

    fun addLynxViewClient(client: LynxViewClient?) {
        if (client != null && client !in clients) clients += client
    }

    fun setGlobalProps(props: Map<String, Any>?) {
        globalProps = props?.toMap()
    }

    fun getGlobalProps(): Map<String, Any>? = globalProps

    /**
     * Reports onPageStart, then for a non-empty template onLoadSuccess, onFirstScreen,
     * onFirstLoadPerfReady and onRuntimeReady; for a missing or empty one onReceivedError (code 100)
     * and onLoadFailed.
     */
    fun renderTemplateWithBaseUrl(template: ByteArray?, data: Map<String, Any?>?, baseUrl: String?) {
        val start = SystemClock.uptimeMillis()
        templateUrl = baseUrl
        clients.forEach { it.onPageStart(baseUrl) }
        if (template == null || template.isEmpty()) {
            val msg = "template is empty: $baseUrl"
            val error = LynxError(msg, LynxError.ERROR_CODE_LOAD_TEMPLATE)
            clients.forEach { it.onReceivedError(error) }
            clients.forEach { it.onLoadFailed(msg) }
            return
        }
        clients.forEach { it.onLoadSuccess() }
        clients.forEach { it.onFirstScreen() }
        val metric = LynxPerfMetric(
            mapOf("template_size" to template.size, "render_duration" to SystemClock.uptimeMillis() - start)
        )
        clients.forEach { it.onFirstLoadPerfReady(metric) }
        clients.forEach { it.onRuntimeReady() }
    }

    /** The first view in this page whose tag is [name]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewByName(name: String?): T? = find(this, name) as T?

    private fun find(group: ViewGroup, name: String?): View? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child.tag != null && child.tag == name) return child
            if (child is ViewGroup) find(child, name)?.let { return it }
        }
        return null
    }

    fun sendGlobalEvent(name: String, params: Any?) {
        synchronized(events) { events += name to params }
    }

    /** The global events sent so far, oldest first, as (name, params). */
    val globalEvents: List<Pair<String, Any?>>
        get() = synchronized(events) { events.toList() }
}
