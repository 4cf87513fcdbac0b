// Stand-in for the SDK's plug-in environment holder: the host sets the depends and the debug switches;
// readers use both the field form and the getter form.
package com.bytedance.ug.sdk.niu.api.bullet

import android.app.Application
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuBulletDepend
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuBulletSdkDepend

object NiuBulletEnv {
    @JvmField
    var depend: INiuBulletDepend? = null

    @JvmField
    var sdkDepend: INiuBulletSdkDepend? = null

    @JvmField
    var debuggable: Boolean = false

    @JvmField
    var showDebugTagView: Boolean = false

    @JvmStatic
    fun getDepend(): INiuBulletDepend? = depend

    /** The application of the common depend; null until the host sets one. */
    @JvmStatic
    fun getApplication(): Application? = depend?.provideCommonDepend()?.application

    /** Screen width in px as the common depend reports it for the application. */
    @JvmStatic
    fun getScreenWidth(): Int? {
        val app = getApplication() ?: return null
        return depend?.provideCommonDepend()?.getScreenWidth(app)
    }

    /** Screen height in px as the common depend reports it for the application. */
    @JvmStatic
    fun getScreenHeight(): Int? {
        val app = getApplication() ?: return null
        return depend?.provideCommonDepend()?.getScreenHeight(app)
    }
}
