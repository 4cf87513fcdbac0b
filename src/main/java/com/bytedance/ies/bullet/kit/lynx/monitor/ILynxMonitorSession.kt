/*
 * Declares only the report calls. isDynamic is passed as an Int, while the reasons, loadFrom and
 * perf may be null.
 */
package com.bytedance.ies.bullet.kit.lynx.monitor

import org.json.JSONObject

/**
 * The engine-kit page events a monitor session reports, in load order.
 */
interface ILynxMonitorSession {
    fun reportRequestJs(isDynamic: Int)

    fun reportLoadJs(isDynamic: Int, loadFrom: String?, loadDuration: Long)

    fun reportPageStart()

    fun reportStartLoad()

    fun reportPageFinish()

    fun reportFirstDraw()

    fun reportPageUpdate()

    fun reportLoadFailed(reason: String?)

    fun reportReceiveError(reason: String?)

    fun reportPageFirstLoadPerf(perf: JSONObject?)
}
