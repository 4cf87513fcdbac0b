// Stand-in for the engine kit's public API types: wrappers of engine objects handed to an
// initializer, the builder of a kit URI and the kit's parameter bundle.
package com.bytedance.ies.bullet.kit.lynx.api

import android.net.Uri
import com.bytedance.ies.bullet.ui.common.params.CommonParamsBundle
import com.zenlafen.tasm.IDynamicHandler
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider

interface LynxWrapper {
    fun get(): Any?
}

interface NativeLibraryLoaderWrapper : LynxWrapper {
    override fun get(): INativeLibraryLoader?
}

interface AbsTemplateProviderWrapper : LynxWrapper {
    override fun get(): AbsTemplateProvider?
}

interface DynamicHandlerWrapper : LynxWrapper {
    override fun get(): IDynamicHandler?
}

interface BackgroundImageLoaderWrapper : LynxWrapper {
    override fun get(): BackgroundImageLoader?
}

/** Builds lynxview://lynxview?channel=…&bundle=… (the URI the engine kit accepts). */
class BaseLynxKitParamsBuilder {
    private var channel: String? = null
    private var bundlePath: String? = null

    fun setChannel(channel: String) = apply { this.channel = channel }

    fun setBundlePath(bundlePath: String) = apply { this.bundlePath = bundlePath }

    fun createBuilder(): Uri.Builder = Uri.Builder().scheme("lynxview").authority("lynxview").apply {
        channel?.let { appendQueryParameter("channel", it) }
        bundlePath?.let { appendQueryParameter("bundle", it) }
    }
}

/** Parameters of an engine-kit page: channel, bundle (path in the channel), surl (CDN URL), preload_fonts. */
class LynxKitParamsBundle : CommonParamsBundle() {
    val channel = Param("channel") { it }
    val bundlePath = Param("bundle") { it }
    val surl = Param("surl") { it }
    val preloadFonts = Param("preload_fonts") { it }
}
