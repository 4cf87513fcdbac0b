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

    /** Screen width in dp from the application's display metrics (the panel config makes it px). */
    @JvmStatic
    fun getScreenWidth(): Int? = getApplication()?.resources?.displayMetrics?.let { (it.widthPixels / it.density).toInt() }

    /** Screen height in dp from the application's display metrics. */
    @JvmStatic
    fun getScreenHeight(): Int? = getApplication()?.resources?.displayMetrics?.let { (it.heightPixels / it.density).toInt() }
}
