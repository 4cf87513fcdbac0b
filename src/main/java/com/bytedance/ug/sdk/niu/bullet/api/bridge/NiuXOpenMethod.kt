/*
 * Handles the niu.open bridge call by routing a schema either to the SDK's own opener or to the
 * host app. handle checks the schema, resolves a Context through provideContext and, when replace
 * is set, first closes the current container. A tracked dialog is dismissed at once, while a
 * container Activity is finished one second later on the main thread. The schema is then
 * dispatched and success is reported without waiting for that delayed close.
 */
package com.bytedance.ug.sdk.niu.bullet.api.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.bridgeInterfaces.IXOpenMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.model.params.XOpenMethodParamModel
import com.bytedance.ies.xbridge.model.results.XOpenMethodResultModel
import com.bytedance.ug.sdk.niu.api.NiuSDK
import com.bytedance.ug.sdk.niu.api.log.NiuApiLogger
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuAbsBulletContainerActivity
import com.bytedance.ug.sdk.niu.bullet.api.utils.ContextUtil

import java.lang.ref.WeakReference

class NiuXOpenMethod : IXOpenMethod() {
    override val name: String
        get() = "niu.open"

    /**
     * Same two-level lookup as the close method, but the inner provider is type-checked before
     * use, so a value that is not a ContextProviderFactory falls through to the bridge factory.
     */
    fun <T : Any> provideContext(clz: Class<T>): T? {
        val contextProviderFactory: XContextProviderFactory? = contextProviderFactory
        val provider: Any? = contextProviderFactory?.provideInstance(
            ContextProviderFactory::class.java
        )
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
        get() = kitInstanceApi?.sessionInfo?.id

    override fun handle(
        params: XOpenMethodParamModel,
        callback: XOpenCallback,
        type: XBridgePlatformType
    ) {

        // A null or empty schema fails with code -3 before any Context lookup.
        if (TextUtils.isEmpty(params.schema)) {
            NiuApiLogger.e(name,"schema is empty")
            callback.onFailure(-3, "schema is empty")
            return
        }
        val context = provideContext(
            Context::class.java
        )
        // A missing Context reports failure with code 0. The null check below then skips all
        // remaining work, so only one callback fires.
        if (context == null) {
            callback.onFailure(0, "Context not provided in host")
        }

        if (context != null) {

            if (params.replace) {
                NiuApiLogger.i(name,"params replace")
                // replace always targets the current session; params carry no container id for it.
                val dialogFragment = currentContainerID?.takeIf { it.isNotNullOrEmpty() }?.let {
                    //如果当前页面是弹窗形式，则关闭弹窗
                    NiuBulletDialogFragment.trackBulletUIDialog(it)
                }
                if (dialogFragment != null) {
                    NiuApiLogger.i(name,"dialogFragment dismiss")
                    dialogFragment.dismiss()
                } else {
                    //延迟关闭当前容器页面
                    val contextW = WeakReference(context)
                    // The close runs 1000 ms after this call, by which time the new schema has
                    // already been dispatched below. The WeakReference keeps the pending runnable
                    // from holding the Context, and a collected or non-container Context makes the
                    // run do nothing.
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            // close current Activity
                            val actContext = ContextUtil.getActivity(contextW.get())
                            if (actContext is NiuAbsBulletContainerActivity) {
                                if (!actContext.isFinishing) {
                                    actContext.finishWithoutAnim()
                                }
                            }
                        }
                    }, 1000
                    )
                }
            }
            // Schemas that are both SDK schemas and self schemas open through NiuSDK. Every other
            // schema goes to the host opener, including SDK schemas that fail isSelfSchema.
            val isNiuSDKSchema = NiuSDKApiManager.getInstance().isNiuSDKSchema(params.schema)

            if (isNiuSDKSchema && NiuSDKApiManager.getInstance().isSelfSchema(params.schema)) {
                NiuSDK.openSchema(context, params.schema)
            }else{
                NiuApiLogger.i(name,"open host schema")
                NiuSDKApiManager.getInstance().openHostSchema(context, params.schema)
            }
            NiuApiLogger.i(name,"jsb callback")
            // Success is reported once dispatch returns and carries no result from the opener.
            callback.onSuccess(XOpenMethodResultModel())
        }


    }


}
