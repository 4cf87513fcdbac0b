// Stand-in for the container framework's monitor types: the per-page monitor session base, its
// report records, the monitor switches and the reporter the host registers.
package com.bytedance.ies.bullet.core.monitor

import android.net.Uri
import android.view.View
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import org.json.JSONObject
import java.util.concurrent.Executors

interface IUnitIdentifier {
    val bid: String
    val pid: String
}

class ApiRequest(val url: String?)

class ApiResultException(val formatData: Any?) : Exception(formatData.toString())

class JsbComplete(val bridgeName: String?, val status: Int, val errorMessage: String?, val invokeTime: Long) {
    fun success(): Boolean = status == 1
}

interface MonitorConfig {
    fun enableMonitorSdkReport(): Boolean
    fun enableBlankScreenMonitor(): Boolean
    fun enableFetchReport(): Boolean
    fun enableJsbReport(): Boolean
    fun enableOldMonitorReport(): Boolean
    fun enablePerformanceReport(): Boolean
    fun needInjectBrowser(): Boolean
}

interface LynxMonitorConfig {
    fun enableMonitorSdkReport(): Boolean
    fun enableBlankScreenMonitor(): Boolean
    fun enableFetchReport(): Boolean
    fun enableJsbReport(): Boolean
    fun enableOldMonitorReport(): Boolean
    fun enablePerformanceReport(): Boolean
}

interface RnMonitorConfig {
    fun enableMonitorSdkReport(): Boolean
    fun enableBlankScreenMonitor(): Boolean
    fun enableFetchReport(): Boolean
    fun enableJsbReport(): Boolean
    fun enableOldMonitorReport(): Boolean
    fun enablePerformanceReport(): Boolean
}

/** Receives the monitor events of all sessions (registered with BulletBase.Builder.setReporter). */
interface IReporter {
    fun report(eventName: String, category: JSONObject?, metrics: JSONObject?, extra: JSONObject?)
}

/**
 * One page's monitor session. Nothing is reported before begin(); report() hands events to the
 * registered IReporter. asyncExecute runs blocks one after another on a background thread.
 */
abstract class AbstractKitMonitorSession(
    val uri: Uri,
    val providerFactory: ContextProviderFactory,
    bid: String,
    pid: String
) {
    abstract val platform: Int
    open val enablePerformanceMonitor: Boolean = false

    val unitIdentifier: IUnitIdentifier = object : IUnitIdentifier {
        override val bid = bid
        override val pid = pid
    }

    val settings: ISettings?
        get() = providerFactory.provideInstance(ISettings::class.java)

    private var activated = false

    fun isActivated(): Boolean = activated

    open fun begin(id: String) {
        activated = true
    }

    open fun onApiComplete(request: ApiRequest, error: ApiResultException?) {}

    open fun onBridgeComplete(complete: JsbComplete) {}

    open fun onViewAttachedToWindow(v: View?) {}

    open fun onViewDetachedFromWindow(view: View?) {}

    open fun report(eventName: String, identifier: IUnitIdentifier, category: JSONObject?, metrics: JSONObject?, extra: JSONObject?) {
        if (activated) providerFactory.provideInstance(IReporter::class.java)?.report(eventName, category, metrics, extra)
    }

    fun asyncExecute(block: () -> Unit) {
        executor.execute(block)
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
    }
}
