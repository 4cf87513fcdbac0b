// Stand-in for the container framework's kit types: kit kinds, sessions, process units, log
// levels and the kit interfaces a kit implements or is handed.
package com.bytedance.ies.bullet.core.kit

import android.net.Uri
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

/** A kit kind, with its API interface and the implementation class the registry loads for it. */
enum class BulletKitType(val apiClassName: String, val implClassName: String) {
    LYNX("com.bytedance.ies.bullet.kit.lynx.ILynxKitApi", "com.bytedance.ies.bullet.kit.lynx.LynxKitApi"),
    WEB("com.bytedance.ies.bullet.kit.web.IWebKitApi", "com.bytedance.ies.bullet.kit.web.WebKitApi")
}

class SessionInfo(val id: String)

class KitProcessUnit(val uri: Uri)

enum class LogLevel { D, I, W, E }

class KitNotMatchException(kitApi: IKitApi<*, *>, uri: Uri) :
    Exception("${kitApi.javaClass.simpleName} does not accept $uri")

interface IBulletInnerLogger {
    fun onLog(msg: String, level: LogLevel)

    fun onReject(e: Throwable, extraMsg: String?)

    open class Base : IBulletInnerLogger {
        override fun onLog(msg: String, level: LogLevel) {}

        override fun onReject(e: Throwable, extraMsg: String?) {}
    }
}

interface IKitDynamicFeature {
    fun install()

    fun checkInstalled(): Boolean

    fun checkInstalled(type: BulletKitType): Boolean = checkInstalled()
}

interface IKitGlobalSettingsProviderFactory<T> {
    fun createGlobalSettingsProvider(providerFactory: ContextProviderFactory): T
}

interface IKitPackageProviderFactory<S, D> {
    fun createSettingsProvider(providerFactory: ContextProviderFactory): S

    fun createDelegatesProvider(providerFactory: ContextProviderFactory): D
}

/** Implemented by a package's delegates provider; the container asks it for a lifecycle delegate. */
interface IKitDelegatesProvider {
    fun createInstanceLifecycleDelegate(providerFactory: ContextProviderFactory): IKitInstanceApiLifecycleDelegate? = null
}

interface IKitInstanceApiLifecycleDelegate {
    fun onInstanceLaunched(instance: IKitInstanceApi) {}

    fun onInstanceRemoved(instance: IKitInstanceApi, e: Throwable?) {}

    fun onInstanceUrlLoaded(instance: IKitInstanceApi, input: Uri) {}

    fun interceptInstanceUriLoad(instance: IKitInstanceApi, uri: Uri, resolve: (Uri) -> Unit, reject: (Throwable) -> Unit) {
        resolve(uri)
    }
}
