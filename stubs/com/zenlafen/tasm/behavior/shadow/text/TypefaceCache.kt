// Stand-in for the template engine's typeface cache: lazy providers asked in order for a font family,
// and typefaces read from app assets.
package com.zenlafen.tasm.behavior.shadow.text

import android.content.res.AssetManager
import android.graphics.Typeface
import java.util.concurrent.CopyOnWriteArrayList

object TypefaceCache {
    private val providers = CopyOnWriteArrayList<LazyProvider>()
    private val extensions = listOf("", ".ttf", ".otf")

    fun interface LazyProvider {
        fun getTypeface(fontFamilyName: String?, style: Int): Typeface?
    }

    @JvmStatic
    fun addLazyProvider(provider: LazyProvider) {
        providers += provider
    }

    /** The first typeface a provider gives for the family, or null. */
    @JvmStatic
    fun getTypeface(fontFamilyName: String?, style: Int): Typeface? {
        for (provider in providers) {
            provider.getTypeface(fontFamilyName, style)?.let { return it }
        }
        return null
    }

    /** Reads root + family (as is, then with ".ttf" and ".otf") from the assets in the given style. */
    @JvmStatic
    fun getTypefaceFromAssets(assets: AssetManager, fontFamilyName: String, style: Int, root: String): Typeface? {
        for (ext in extensions) {
            val path = root + fontFamilyName + ext
            val typeface = runCatching {
                assets.open(path).close()
                Typeface.createFromAsset(assets, path)
            }.getOrNull() ?: continue
            return Typeface.create(typeface, style)
        }
        return null
    }
}
