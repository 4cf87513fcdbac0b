/*
 * One callback that receives the view, the loaded URI and the kit instance, all non-null.
 */
package com.bytedance.ies.android.rifle.container

import android.net.Uri
import android.view.View
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi

/**
 * Told by the rifle root container when a URI has loaded into its view.
 */
interface IRifleRootContainerDelegate {
    fun onLoadUriSuccess(view: View, uri: Uri, instance: IKitInstanceApi)
}
