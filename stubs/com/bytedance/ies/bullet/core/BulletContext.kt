// Stand-in for the container framework's kit context: typed look-ups in a page's provider factory
// and the container config.
package com.bytedance.ies.bullet.core

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

class BulletContext(val providerFactory: ContextProviderFactory) {
    /** Registered by a container that hosts the page as a component; null otherwise. */
    val config: Config?
        get() = providerFactory.provideInstance(Config::class.java)

    inline fun <reified T> delegate(): T? = providerFactory.provideInstance(T::class.java)

    inline fun <reified T> findService(name: String): T? = providerFactory.provideInstance(T::class.java)

    class Config(val isComponent: Boolean)
}
