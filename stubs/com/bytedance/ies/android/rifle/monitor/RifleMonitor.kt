// Stand-in for the rifle container's monitor hooks: each call is kept, in order, and logged.
package com.bytedance.ies.android.rifle.monitor

import android.util.Log
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

val rifleMonitorEvents = CopyOnWriteArrayList<String>()

private fun record(event: String) {
    rifleMonitorEvents += event
    Log.i("RifleMonitor", event)
}

fun onMonitorInstanceRemoved(factory: ContextProviderFactory, t: Throwable) = record("instanceRemoved ${t.message}")

fun onMonitorLynxFirstLoadPerfReady(factory: ContextProviderFactory, instance: ILynxKitContainerApi, perf: JSONObject?) =
    record("firstLoadPerfReady $perf")

fun onMonitorLynxFirstScreen(factory: ContextProviderFactory, instance: ILynxKitContainerApi) = record("firstScreen")

fun onMonitorLynxLoadStart(factory: ContextProviderFactory) = record("loadStart")

fun onMonitorLynxReceivedError(factory: ContextProviderFactory, errorCode: Int, msg: String?) = record("receivedError $errorCode $msg")
