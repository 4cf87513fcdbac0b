/*
 * Implements ILynxService by delegating to platform libraries. initLynxEnv first registers a
 * BulletConfigService as the BDLynxConfigService with BdpManager, then asks the registered
 * IBulletService to initialise the Lynx kit. openSchema goes through NiuBulletPanelHandler,
 * isLynxSchema recognises the two popup hosts, and trackContainerId looks up a popup dialog by id.
 */
package com.ss.android.ugc.aweme.bullet

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.fragment.app.DialogFragment
import com.bytedance.bdp.bdpbase.manager.BdpManager
import com.bytedance.ies.bullet.kit.lynx.ILynxKitApi
import com.bytedance.sdk.bdlynx.base.depend.BDLynxConfigService
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuBulletPanelHandler
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.ss.android.ugc.aweme.bullet.api.IBulletService
import com.ss.android.ugc.aweme.bullet.api.ILynxService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class LynxServiceImpl : ILynxService {

    override fun initLynxEnv(application: Application) {
        Log.d("BulletLite", "initLynxEnv invoke")

        BdpManager.getInst().registerService(BDLynxConfigService::class.java, BulletConfigService())

        // The safe call makes this a no-op when ServiceManager returns no IBulletService, while
        // the config registration above has already happened.
        ServiceManager.get().getService(IBulletService::class.java)?.ensureInitialized(ILynxKitApi::class.java)
    }

    override fun openSchema(context: Context, schema: String): Boolean {
        // Passes false as the second NiuBulletPanelHandler argument and returns its result.
        return NiuBulletPanelHandler(context, false).handle(schema)
    }

    override fun isLynxSchema(host: String?): Boolean {
        // The match is exact and case-sensitive, so a null host or one like "/lynx_popup" returns
        // false.
        return host == PATH_LYNXVIEW_POPUP || host == PATH_WEBVIEW_POPUP
    }

    override fun trackContainerId(id: String): DialogFragment? {
        // Returns the open popup with the given container id, from the stack openSchema fills.
        return NiuBulletDialogFragment.trackBulletUIDialog(id)
    }

    companion object {
        const val PATH_LYNXVIEW_POPUP = "lynx_popup"

        const val PATH_WEBVIEW_POPUP = "webview_popup"
    }
}
