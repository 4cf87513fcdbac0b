// Stand-in for the container framework's core: the enabled kits and the live kit instances.
package com.bytedance.ies.bullet.core

import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.kit.IKitApi
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi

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
}
