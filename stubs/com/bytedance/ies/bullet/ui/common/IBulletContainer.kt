// Stand-in for the container framework's container interface and its load callbacks.
package com.bytedance.ies.bullet.ui.common

import android.net.Uri
import android.view.View
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.params.ParamsBundle
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent

interface IBulletContainer {
    interface LoadUriDelegate {
        fun onLoadStart(uri: Uri)
        fun onLoadParamsSuccess(instance: IKitInstanceApi, uri: Uri, param: ParamsBundle)
        fun onLoadKitInstanceSuccess(viewComponents: List<ViewComponent<out View>>, uri: Uri, instance: IKitInstanceApi, isCached: Boolean)
        fun onLoadUriSuccess(view: View, uri: Uri, instance: IKitInstanceApi)
        fun onLoadFail(uri: Uri, e: Throwable)
    }
}
