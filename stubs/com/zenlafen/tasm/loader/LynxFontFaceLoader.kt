// Stand-in for the template engine's font-face loader hook: the host's Loader turns a font source into a typeface.
package com.zenlafen.tasm.loader

import android.util.Log
import android.graphics.Typeface
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.fontface.FontFace

object LynxFontFaceLoader {
    @Volatile
    private var loader: Loader? = null

    @JvmStatic
    fun setLoader(loader: Loader?) {
        this.loader = loader
    }

    @JvmStatic
    fun getLoader(): Loader? = loader

    abstract class Loader {
        abstract fun onLoadFontFace(context: LynxContext?, type: FontFace.TYPE?, src: String?): Typeface?

        /** Reports a font that failed to load. */
        protected open fun reportException(context: LynxContext?, msg: String?) {
            Log.e("FontFaceLoader", msg.orEmpty())
        }
    }
}
