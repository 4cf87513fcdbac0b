/*
 * Supplies monitoring settings to the bullet core: some fixed switches plus web, Lynx and RN
 * monitor configs. The web and Lynx configs turn each disable flag of a NiuMonitorModel into the
 * matching enable answer. The RN config reads only disableMonitor and returns fixed values for the
 * rest. Each answer calls getConfig() again instead of caching, so it reflects the connector's
 * model at the moment of the call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.ies.bullet.core.monitor.LynxMonitorConfig
import com.bytedance.ies.bullet.core.monitor.MonitorConfig
import com.bytedance.ies.bullet.core.monitor.RnMonitorConfig
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.api.model.NiuMonitorModel

class NiuMonitorSettings :ISettings.Base(){


    override fun enableTouchRecord(): Boolean = true
    override fun getSlardarSdkConfig(): String = ""
    override fun isTTWebView(): Boolean = true
    override fun getCacheUrls(): MutableList<String> = mutableListOf()
    override fun getVirtualAID(): String? = VirtualAID
    override fun getWebViewType(): String = ""
    override fun getPerformanceMonitorWhiteList(): MutableList<String> = mutableListOf()
    override fun getStaticResourceReportWhiteList(): MutableList<String> = mutableListOf()
    override fun enableStaticResourceReport(): Boolean = true
    override fun enableBlankScreenMonitor(): Boolean = true
    override fun enableRnPerformanceMonitor(): Boolean = true

    /**
     * Reads the webMonitorConfig section of the model. Each enable method returns the negation of
     * its disable flag, except enableOldMonitorReport, which returns enableOldReport as is.
     */
    override fun getMonitorConfig(): MonitorConfig = object : MonitorConfig {
        override fun enableMonitorSdkReport() = !getConfig().webMonitorConfig.disableMonitor


        override fun enableBlankScreenMonitor() = !getConfig().webMonitorConfig.disableBlank

        override fun enableFetchReport() = !getConfig().webMonitorConfig.disableFetch


        override fun enableJsbReport() = !getConfig().webMonitorConfig.disableJSB


        override fun enableOldMonitorReport() = getConfig().webMonitorConfig.enableOldReport


        override fun enablePerformanceReport() = !getConfig().webMonitorConfig.disablePerf
        override fun needInjectBrowser(): Boolean = !getConfig().webMonitorConfig.disableInjectJS
    }


    /**
     * Uses the same flag-to-answer mapping as the web config but reads lynxMonitorConfig, and it
     * has no needInjectBrowser override.
     */
    override fun getLynxMonitorConfig(): LynxMonitorConfig = object : LynxMonitorConfig {
        override fun enableMonitorSdkReport() = !getConfig().lynxMonitorConfig.disableMonitor


        override fun enableBlankScreenMonitor() = !getConfig().lynxMonitorConfig.disableBlank
        override fun enableFetchReport() = !getConfig().lynxMonitorConfig.disableFetch
        override fun enableJsbReport() = !getConfig().lynxMonitorConfig.disableJSB


        override fun enableOldMonitorReport() = getConfig().lynxMonitorConfig.enableOldReport

        override fun enablePerformanceReport() = !getConfig().lynxMonitorConfig.disablePerf


    }


    /**
     * Only enableMonitorSdkReport follows the model. Blank screen, fetch, JSB and performance
     * reporting are always on, and old-style reporting is always off.
     */
    override fun getRnMonitorConfig(): RnMonitorConfig = object : RnMonitorConfig{
        override fun enableMonitorSdkReport(): Boolean = !getConfig().rnMonitorConfig.disableMonitor


        override fun enableBlankScreenMonitor(): Boolean = true

        override fun enableFetchReport(): Boolean = true
        override fun enableJsbReport(): Boolean = true
        override fun enableOldMonitorReport(): Boolean = false
        override fun enablePerformanceReport(): Boolean = true

    }

    /**
     * A single model feeds the web, Lynx and RN sections. When the connector or its result is
     * null, a default NiuMonitorModel is used, and that model's own default flags decide every
     * answer.
     */
    private fun getConfig(): NiuMonitorModel {
        return NiuSDKApiManager.getInstance().getBulletNiuConnector()?.getLynxMonitorAndroid() ?: NiuMonitorModel()
    }

    companion object {
        /**
         * Returned from getVirtualAID() as a fixed string.
         */
        const val VirtualAID = "16666"
    }
}
