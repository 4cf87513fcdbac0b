// Stand-in for the SDK-side depend of the plug-in: extra bridge methods the SDK adds to every page.
package com.bytedance.ug.sdk.niu.api.bullet.depend

import com.bytedance.ies.xbridge.XBridgeMethod

interface INiuBulletSdkDepend {
    fun getNiuBridgeMethodClasses(): List<Class<out XBridgeMethod>>? = null
}
