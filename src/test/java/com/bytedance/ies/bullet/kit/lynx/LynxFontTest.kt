/*
 * Checks font loading once the kit has started. The font-face loader that LynxKitApi installs must
 * decode base64 data sources and serve URL sources through the resource pipeline with caching. The
 * kit must also resolve asset fonts by family. The factory carries a stub pipeline that answers
 * from the mutable pipelineFile and a stub core that hands back the mutable host, so each case
 * steers loading by setting those fields. startKit must run before the loader is fetched.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.util.Base64
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.distribution.ResourcePipelineInfo
import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.shadow.text.TypefaceCache
import com.zenlafen.tasm.fontface.FontFace
import com.zenlafen.tasm.loader.LynxFontFaceLoader
import example.TestHost
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Fonts: the kit's font-face loader and its asset fonts, installed when the kit starts. */
@RunWith(RobolectricTestRunner::class)
class LynxFontTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val font = File("src/test/assets/font/Lydian.ttf")
    /**
     * Path the stub pipeline reports as the loaded file; while it is null every async load fails
     * with "not found".
     */
    private var pipelineFile: String? = null
    /**
     * Returned for every getByApiClass lookup; it stays null until fontRules assigns the kit's
     * instance host.
     */
    private var host: BridgeHost? = null
    private val factory = ContextProviderFactory().apply {
        registerHolder(Application::class.java, app)
        registerHolder(Context::class.java, app)
        registerHolder(IResourceLoaderPipeline::class.java, object : IResourceLoaderPipeline {
            override fun loadAsync(resUrl: String, factory: ContextProviderFactory?, useCdnLoader: Boolean,
                                   successCallback: (ResourcePipelineInfo) -> Unit, failCallback: (Throwable, Boolean) -> Unit) {
                // Success carries the requested URL with filePath set to pipelineFile; the
                // useCdnLoader flag is ignored.
                pipelineFile?.let { successCallback(ResourcePipelineInfo(Uri.parse(resUrl), factory).apply { filePath = it }) }
                    ?: failCallback(IllegalStateException("not found"), false)
            }

            // Synchronous loads always miss, so only the async path can deliver a font.
            override fun loadSync(resUrl: String, factory: ContextProviderFactory?): ResourcePipelineInfo? = null
        })
        registerHolder(IBulletCore::class.java, object : IBulletCore {
            override fun findKitApi(type: BulletKitType) = null
            override fun getByApiClass(clazz: Class<*>) = host
            override fun getBySessionId(id: String) = null
        })
    }

    /**
     * Installs the host, gives the kit the factory and clears the per-process start flags before
     * starting, so setup runs again even if another case in this process already started it.
     */
    private fun startKit(): LynxKitApi {
        TestHost(app).install()
        return LynxKitApi().apply {
            onInitialized(null, factory)
            forgetEngineStart()
            ensureKitInitialized()
        }
    }

    @Test
    fun dataUriFontDecodesToATypeface() {
        startKit()
        // A data URI of the whole font file, base64 without line breaks.
        val src = "data:font/ttf;base64," + Base64.encodeToString(font.readBytes(), Base64.NO_WRAP)
        assertNotNull(LynxFontFaceLoader.getLoader()!!.onLoadFontFace(LynxContext(app), FontFace.TYPE.URL, src))
    }

    @Test
    fun fontRules() {
        startKit()
        val loader = LynxFontFaceLoader.getLoader()!!
        // A local source is not decoded; a source the pipeline has as a file is cached and served next time.
        val data = "data:font/ttf;base64," + Base64.encodeToString(font.readBytes(), Base64.NO_WRAP)
        // The same data URI given as LOCAL type yields null.
        assertNull(loader.onLoadFontFace(LynxContext(app), FontFace.TYPE.LOCAL, data))
        pipelineFile = font.absolutePath
        // The first fetch reads the pipeline file; pipelineFile is cleared right after, so later
        // calls can only succeed from the cache.
        val first: Typeface? = loader.onLoadFontFace(null, FontFace.TYPE.URL, "https://x.invalid/f.ttf")
        pipelineFile = null
        assertNotNull(first)
        // The same URL now returns the identical Typeface even though the pipeline would fail,
        // while a different URL (g.ttf) misses.
        assertSame(first, loader.onLoadFontFace(null, FontFace.TYPE.URL, "https://x.invalid/f.ttf"))
        assertNull(loader.onLoadFontFace(null, FontFace.TYPE.URL, "https://x.invalid/g.ttf"))

        // Asset fonts: font/<family> from the app's assets, preload_fonts overriding the family.
        val kit = LynxKitApi().apply { onInitialized(null, factory) }
        // Assigning host lets the stub core return this instance host to the kit.
        host = kit.provideInstanceApi(SessionInfo("s"), listOf("default"), emptyRegistry, factory)
        assertNotNull(kit.loadFontBySchema("Lydian", Typeface.NORMAL))
        assertNull(kit.loadFontBySchema("Missing", Typeface.NORMAL))
        // Parsing the URI puts preload_fonts=Lydian in the host's params; after that an unknown
        // family gets the Lydian asset.
        host!!.paramsBundle.parse(Uri::class.java, Uri.parse("lynxview://lynxview?preload_fonts=Lydian"))
        assertNotNull(kit.loadFontBySchema("Missing", Typeface.NORMAL))
        // The substituted font is also found in TypefaceCache under the requested name, for the
        // BOLD style too.
        assertNotNull(TypefaceCache.getTypeface("Missing", Typeface.BOLD))
    }
}
