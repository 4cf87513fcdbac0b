// Stand-in for the container framework's core: the enabled kits and the live kit instances.
package com.bytedance.ies.bullet.core

import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.kit.IKitApi
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.bridge.IBridgeMethod
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

interface IBulletCore {
    fun findKitApi(type: BulletKitType): IKitApi<*, *>?

    /** The latest instance made by the kit API of this class. */
    fun getByApiClass(clazz: Class<*>): Any?

    fun getBySessionId(id: String): IKitInstanceApi?

    interface IBulletCoreProvider {
        fun provideBulletCore(): IBulletCore
    }
}

/** The package providers a kit instance gets, made by its kit from the registered package bundles. */
interface IKitPackageRegistryBundle {
    val settingsProviders: List<Any?>
    val delegatesProviders: List<Any?>

    /** The bridges of the package bundles, made for the new instance's container. */
    val bridges: List<IBridgeMethod>
        get() = emptyList()
}

/** A package bundle a host registers; the container asks it for each new container's bridges. */
interface IPackageBundle {
    fun createBridges(providerFactory: ContextProviderFactory): List<IBridgeMethod> = emptyList()
}
