// Stand-in for the entry of the SDK that loads this plug-in: opens one of its own schemas by handing it
// to this plug-in's service.
package com.bytedance.ug.sdk.niu.api

import android.content.Context
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl

object NiuSDK {
    /** Opens [schema] through the plug-in's service; true when it opened. */
    @JvmStatic
    fun openSchema(context: Context, schema: String): Boolean {
        return NiuBulletServiceImpl().openSchema(context, schema)
    }
}
