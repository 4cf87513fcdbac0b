/*
 * Handles niu.popupReady by making a tracked popup dialog show its Lynx view. handle resolves a
 * container id from the container_id param or from the current kit session, then finds the dialog
 * tracked under that id and calls showLynxViewAfterPopupReady on it. Results go back through the
 * onSuccess and onFailure helpers of XCoreBridgeMethod, with code -3 for a missing id and 0 for a
 * missing dialog.
 */
package com.bytedance.ug.sdk.niu.bullet.api.bridge

import android.text.TextUtils

import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ug.sdk.niu.api.log.NiuApiLogger
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment

import java.util.LinkedHashMap

class NiuXPopupReadyMethod : XCoreBridgeMethod() {

    override val name: String
        get() = "niu.popupReady"

    override val access: XBridgeMethod.Access
        get() = XBridgeMethod.Access.PROTECT

    /**
     * 从 provider 中获得 Context：先从 ContextProviderFactory 中查找，找不到再从 XContextProviderFactory 中查找。
     * 需要 IKitInstanceApi 的时候调用一下 provideContext(IKitInstanceApi::class.java) 即可
     * @return T
     */
    fun <T : Any> provideContext(clz: Class<T>): T? {
        val contextProviderFactory: XContextProviderFactory? = contextProviderFactory
        val provider: Any? = contextProviderFactory?.provideInstance(ContextProviderFactory::class.java)
        if (provider is ContextProviderFactory) {
            val target: T? = provider.provideInstance(clz)
            if (target != null) {
                return target
            }
        }
        return contextProviderFactory?.provideInstance(clz)
    }

    private val kitInstanceApi: IKitInstanceApi?
        get() = provideContext(IKitInstanceApi::class.java)

    private val currentContainerID: String?
        get() {
            return kitInstanceApi?.sessionInfo?.id
        }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        // A null or empty container_id falls back to the current session id.
        var containerID: String? = params.getString("container_id")
        if (!containerID.isNotNullOrEmpty()) {
            containerID = currentContainerID
        }
        // If the id is still empty after the fallback, for example with no param and no kit
        // session, the call fails with code -3.
        if (TextUtils.isEmpty(containerID)) {
            NiuApiLogger.i(name,"containerId must not be empty")
            onFailure(callback, -3, "containerId must not be empty")
            return
        }
        // The id is non-null here, since TextUtils.isEmpty treats null as empty and the method
        // returned above.
        val dialogFragment = NiuBulletDialogFragment.trackBulletUIDialog(containerID!!)
        // When no dialog is tracked under the id, the call fails with code 0 and nothing is shown.
        if (dialogFragment == null) {
            NiuApiLogger.i(name,"dialog is not existed")
            onFailure(callback, 0, "dialog is not existed")
            return
        }
        dialogFragment.showLynxViewAfterPopupReady()
        NiuApiLogger.i(name,"jsb callback")
        // Success carries an empty result map.
        onSuccess(callback, LinkedHashMap())
    }



}
