// Stand-in for the container framework's kit instance: one loaded page of a kit, which the
// container hands the load to and reports to.
package com.bytedance.ies.bullet.core.kit

import android.net.Uri
import android.view.View
import com.bytedance.ies.bullet.core.kit.bridge.IEvent
import com.bytedance.ies.bullet.core.params.ParamsBundle
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent

interface IKitInstanceApi {
    val sessionInfo: SessionInfo?

    val paramsBundle: ParamsBundle?

    val viewComponents: List<ViewComponent<out View>>

    /** Loads the page; resolve gets the page view once it is rendered, reject any failure. */
    fun loadUri(uri: Uri, resolve: (View) -> Unit, reject: (Throwable) -> Unit)

    fun onEvent(event: IEvent)

    fun onEnterForeground()

    fun onEnterBackground()

    fun release()
}
