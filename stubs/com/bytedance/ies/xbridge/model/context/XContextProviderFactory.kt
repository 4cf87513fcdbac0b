// Stand-in for the bridge framework's context holder: values kept by class.
package com.bytedance.ies.xbridge.model.context

class XContextProviderFactory {
    private val holders = mutableMapOf<Class<*>, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun <T> provideInstance(clazz: Class<T>): T? = synchronized(holders) { holders[clazz] as T? }

    fun <T> registerHolder(clazz: Class<T>, value: T?) {
        synchronized(holders) { holders[clazz] = value }
    }
}
