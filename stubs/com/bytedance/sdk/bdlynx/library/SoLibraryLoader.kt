// Stand-in for the engine set-up's native library loader: System.loadLibrary, false on failure.
package com.bytedance.sdk.bdlynx.library

import android.content.Context

object SoLibraryLoader {
    fun load(context: Context, name: String): Boolean = try {
        System.loadLibrary(name)
        true
    } catch (e: Throwable) {
        false
    }
}
