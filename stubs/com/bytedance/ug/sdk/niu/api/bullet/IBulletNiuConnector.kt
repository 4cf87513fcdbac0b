// Stand-in for the connector between the SDK and this plug-in, implemented by the host. Only
// enqueueLynxDialog has no default: the host decides when a popup request may show.
package com.bytedance.ug.sdk.niu.api.bullet

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import com.bytedance.ug.sdk.niu.api.bullet.adapter.IBulletActivityDelegate
import com.bytedance.ug.sdk.niu.api.callback.IDialogCallback
import com.bytedance.ug.sdk.niu.api.model.NiuMonitorModel
import com.google.gson.JsonObject

interface IBulletNiuConnector {
    val activityDelegate: IBulletActivityDelegate?
        get() = null

    /** Error page overrides, e.g. "lynx_error_page_tips", "lynx_error_page_show_retry_btn". */
    val feNiuDisasterConfig: JsonObject?
        get() = null

    val fragmentLifecycleObserver: LifecycleObserver?
        get() = null

    val isNewYearMode: Boolean?
        get() = null

    val slideInRightAnim: Int?
        get() = null

    val slideOutRightAnim: Int?
        get() = null

    /** The offline-package settings object. */
    fun getGeckoModel(): JsonObject? = null

    fun getGeckoAccessKey(): String? = null

    fun getLynxMonitorAndroid(): NiuMonitorModel? = null

    /** Queues a popup; the host calls [ILynxDialogRequest.show] when it may appear. */
    fun enqueueLynxDialog(request: ILynxDialogRequest)

    interface ILynxDialogRequest {
        fun show(context: Activity, hostCallback: IDialogCallback?)

        fun getLynxSchema(): String?

        fun getPriority(): String
    }
}
