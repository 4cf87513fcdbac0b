// Stand-in for the app framework's service registry: the host registers an implementation per
// interface; getService gives it back, or null when none is registered.
package com.ss.android.ugc.aweme.framework.services

import java.util.concurrent.ConcurrentHashMap

class ServiceManager private constructor() {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> registerService(clazz: Class<T>, service: T & Any) {
        services[clazz] = service
    }

    /** The registered service, or null (declared non-null so callers may use it either way). */
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T = services[clazz] as T

    companion object {
        private val instance = ServiceManager()

        @JvmStatic
        fun get(): ServiceManager = instance
    }
}
