// Stand-in for the entry of the SDK that loads this plug-in: opens one of its own schemas through the
// plug-in service the host registered with the app's service manager.
package com.bytedance.ug.sdk.niu.api

import android.content.Context
import com.ss.android.ugc.aweme.bullet.INiuBulletService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object NiuSDK {
    /**
     * Hands [schema] to the registered [INiuBulletService]; false when none is registered.
     */
    @JvmStatic
    fun openSchema(context: Context, schema: String): Boolean {
        val service = ServiceManager.get().getService(INiuBulletService::class.java) as INiuBulletService?
        return service?.openSchema(context, schema) ?: false
    }
}
