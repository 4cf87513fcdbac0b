/*
 * Handles the niu.close bridge call by closing either a popup dialog or a container page. handle
 * resolves a container id from the call's params, or else from the current kit session, and looks
 * up a dialog tracked under it through NiuBulletDialogFragment; a found dialog is dismissed.
 * Otherwise handleBulletClose finishes an Activity, choosing how by platform type. provideContext,
 * kitInstanceApi and currentContainerID share one lookup path through the bridge's
 * contextProviderFactory, which is re-run on every access.
 */
package com.bytedance.ug.sdk.niu.bullet.api.bridge

import android.app.Activity
import android.content.Context

import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.ui.common.kit.KitContainerApi
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.bridgeInterfaces.IXCloseMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.model.params.XCloseMethodParamModel
import com.bytedance.ies.xbridge.model.results.XCloseMethodResultModel
import com.bytedance.ug.sdk.niu.api.log.NiuApiLogger
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment

/**
 * close方法在不同情况下表现不同：
 * 1. 如果当前页面是弹窗形式，则关闭弹窗
 * 2. 如果当前页面是页面容器，则关闭页面
 */
class  NiuXCloseMethod : IXCloseMethod() {
    /**
     * Also used as the log tag in every NiuApiLogger call in this class.
     */
    override val name: String
        get() = "niu.close"

    override val access: XBridgeMethod.Access
        get() = XBridgeMethod.Access.PROTECT

    /**
     * 从 provider 中获得 Context：先从 ContextProviderFactory 中查找，找不到再从 XContextProviderFactory 中查找。
     * 需要 IKitInstanceApi 的时候调用一下 provideContext(IKitInstanceApi::class.java) 即可
     * @return T
     */
    fun <T : Any> provideContext(clz: Class<T>): T? {
        // The lookup has two levels. The Bullet ContextProviderFactory stored inside the bridge
        // factory is asked first, and the bridge factory itself is asked only when that returns
        // null, for example when no Bullet factory was registered.
        val contextProviderFactory: XContextProviderFactory? = contextProviderFactory
        val provider: ContextProviderFactory? = contextProviderFactory?.provideInstance(ContextProviderFactory::class.java)
        val target: T? = provider?.provideInstance(clz)
        if (target != null) return target
        return contextProviderFactory?.provideInstance(clz)
    }

    private val kitInstanceApi: IKitInstanceApi?
        get() = provideContext(IKitInstanceApi::class.java)

    /**
     * This is the session id of the kit instance that hosts this bridge; it is null when no
     * IKitInstanceApi is provided.
     */
    private val currentContainerID: String?
        get() {
            return kitInstanceApi?.sessionInfo?.id
        }

    /**
     * Maps a session id to its container Activity through IBulletCore. It returns null for a null
     * id, an unknown session, or a session that is not a KitContainerApi.
     */
    private fun getActivityById(reactId: String?): Activity? {
        return if (reactId == null) null else provideContext(
            IBulletCore::class.java
        )?.getBySessionId(reactId)?.let {
            it as? KitContainerApi }?.activityWrapper?.activity
    }

    override fun handle(
        params: XCloseMethodParamModel,
        callback: XCloseCallback,
        type: XBridgePlatformType
    ) {
        // A non-empty id from params wins. A null or empty one falls back to the current session
        // id, and an empty result skips the dialog lookup entirely.
        val containerID = params.containerID
        //如果containerID为空，就去获取当前容器id
        val dialogFragment = (if (containerID.isNotNullOrEmpty()) containerID else currentContainerID)
            ?.takeIf { it.isNotNullOrEmpty() }?.let {
            //如果当前页面是弹窗形式，则关闭弹窗
            NiuBulletDialogFragment.trackBulletUIDialog(it)
        }
        // In the dialog case, success is reported right after dismiss and no Activity is finished.
        if (dialogFragment != null) {
            dialogFragment.dismiss()
            NiuApiLogger.i(name,"jsb callback  dialogFragment dismiss()")
            callback.onSuccess(XCloseMethodResultModel())
        } else {
            //如果当前页面是页面容器，则关闭页面
            handleBulletClose(type, params, callback)
        }
    }

    private fun handleBulletClose(
        type: XBridgePlatformType,
        params: XCloseMethodParamModel?,
        callback: IXCloseMethod.XCloseCallback
    ) {
        // Only the id from params is used here, not the current-session fallback that handle
        // applies.
        val containerID = params?.containerID
        var possibleAct: Activity? = null
        try {
            when (type) {
                // Web and Lynx first finish the Activity for the given id, if any, and then the
                // Activity behind the provided Context, so two different Activities may close.
                // Success is reported even when neither exists.
                XBridgePlatformType.WEB, XBridgePlatformType.LYNX -> {
                    (if (containerID?.isNotEmpty() != true) null else containerID)?.let {
                        getActivityById(it)?.finish()
                    }
                    val context = provideContext(Context::class.java)
                    if (context is Activity) {
                        if (!context.isFinishing) {
                            context.finish()
                        }
                    }
                    NiuApiLogger.i(name,"jsb callback  context finish()")
                    callback.onSuccess(XCloseMethodResultModel())
                }

                else -> {
                    //通过containerId获取它对应的容器页面activity
                    possibleAct = getActivityById(containerID)
                    // Other platforms rely only on the id, so a null or unknown id ends in
                    // onFailure with code 0.
                    val act = possibleAct
                    if (act != null) {
                        act.finish()
                        NiuApiLogger.i(name,"jsb callback  possibleAct finish()")
                        callback.onSuccess(XCloseMethodResultModel())
                    } else {
                        NiuApiLogger.i(name,"the target activity doesn't exist")
                        callback.onFailure(
                            0,
                            "the target activity doesn't exist"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the lookup or from finish becomes a failure with code 0 and the
            // exception message, or an empty message when it has none.
            e.printStackTrace()
            NiuApiLogger.i(name,"jsb callback Exception")
            callback.onFailure(0, e.message ?: "")
        }
    }


}
