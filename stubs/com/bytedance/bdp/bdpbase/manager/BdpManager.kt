// Stand-in for the app framework's service registry: services by interface.
package com.bytedance.bdp.bdpbase.manager

import java.util.concurrent.ConcurrentHashMap

class BdpManager private constructor() {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> registerService(clazz: Class<T>, impl: T) {
        services[clazz] = impl as Any
    }

    fun <T> getService(clazz: Class<T>): T? = services[clazz]?.let(clazz::cast)

    companion object {
        private val inst = BdpManager()

        @JvmStatic
        fun getInst(): BdpManager = inst
    }
}
