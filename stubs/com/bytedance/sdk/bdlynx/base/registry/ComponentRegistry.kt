// Stand-in for the engine set-up's component registry: components in registration order, found
// by type.
package com.bytedance.sdk.bdlynx.base.registry

import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import java.util.concurrent.CopyOnWriteArrayList

object ComponentRegistry {
    val components = CopyOnWriteArrayList<LynxClassWarmer>()

    fun register(component: LynxClassWarmer) {
        components += component
    }

    /** The first registered component of type [clazz]. */
    fun <T> get(clazz: Class<T>): T? = components.firstOrNull { clazz.isInstance(it) }?.let(clazz::cast)
}
