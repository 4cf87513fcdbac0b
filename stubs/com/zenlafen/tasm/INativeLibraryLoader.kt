// Stand-in for the template engine's native library loader hook.
package com.zenlafen.tasm

interface INativeLibraryLoader {
    fun loadLibrary(libraryName: String)
}
