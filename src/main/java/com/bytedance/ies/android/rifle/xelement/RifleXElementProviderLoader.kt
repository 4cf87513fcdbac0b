/*
 * Gets the optional xelement provider by loading a class by name, and yields null when it is
 * missing.
 */
package com.bytedance.ies.android.rifle.xelement

import com.bytedance.ies.android.rifle.lynx.IRifleXElementProvider

object RifleXElementProviderLoader {

    private var cachedProvider: IRifleXElementProvider? = null

    fun getXElementProvider(): IRifleXElementProvider? {
        // runCatching turns a missing class, a failed constructor or a failed cast into null.
        return cachedProvider ?: runCatching {
            Class.forName("com.bytedance.ies.android.rifle.xelement.RifleXElementProvider")
                .getConstructor().newInstance() as IRifleXElementProvider
        }.getOrNull()
    }
}
