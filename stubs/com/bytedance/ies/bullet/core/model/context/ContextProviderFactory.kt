// Stand-in for the container framework's provider factory: instances held by class, with the
// factories it inherits from consulted in order when a class is not held here.
package com.bytedance.ies.bullet.core.model.context

import java.util.concurrent.ConcurrentHashMap

class ContextProviderFactory {
    private val holders = ConcurrentHashMap<Class<*>, Any>()
    private val parents = mutableListOf<ContextProviderFactory>()

    fun <T> registerHolder(clazz: Class<T>, instance: T?) {
        if (instance == null) holders.remove(clazz) else holders[clazz] = instance
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> provideInstance(clazz: Class<T>): T? =
        holders[clazz] as T? ?: parents.firstNotNullOfOrNull { it.provideInstance(clazz) }

    fun <T> getProvider(clazz: Class<T>): Provider<T>? =
        provideInstance(clazz)?.let { Provider { provideInstance(clazz) } }

    /** Adds factories to look in after this one (container use). */
    internal fun inherit(vararg others: ContextProviderFactory?) = apply {
        others.forEach { if (it != null && it !== this && it !in parents) parents += it }
    }

    fun interface Provider<T> {
        fun provideInstance(): T?
    }
}
