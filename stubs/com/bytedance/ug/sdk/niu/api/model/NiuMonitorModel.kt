// Stand-in for the SDK's monitor settings model (filled by the host, e.g. from JSON with Gson):
// per-container disable switches, all off by default.
package com.bytedance.ug.sdk.niu.api.model

class NiuMonitorModel {
    var webMonitorConfig: WebConfig = WebConfig()
    var lynxMonitorConfig: LynxConfig = LynxConfig()
    var rnMonitorConfig: RnConfig = RnConfig()

    class WebConfig {
        var disableMonitor: Boolean = false
        var disableBlank: Boolean = false
        var disableFetch: Boolean = false
        var disableJSB: Boolean = false
        var enableOldReport: Boolean = false
        var disablePerf: Boolean = false
        var disableInjectJS: Boolean = false
    }

    class LynxConfig {
        var disableMonitor: Boolean = false
        var disableBlank: Boolean = false
        var disableFetch: Boolean = false
        var disableJSB: Boolean = false
        var enableOldReport: Boolean = false
        var disablePerf: Boolean = false
    }

    class RnConfig {
        var disableMonitor: Boolean = false
    }
}
