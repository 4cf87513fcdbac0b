/*
 * Tests image preloading for pages. Handling a page schema with a page_id starts decoding the
 * images listed for that id under preload in the settings into NiuImageLruCache.
 * NiuLynxClientDelegate.loadImage then answers the page straight from that cache. The host has a
 * channel pics with two small PNGs, reached through preload_prefix and offline_prefix, and a fake
 * container whose only view is a BDLynxView. A cache miss is reported to LynxMonitor against that
 * view. tryPreload answers false when the page has nothing to preload or Fresco is not
 * initialised.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bytedance.android.monitor.lynx.LynxMonitor
import com.bytedance.ies.bullet.core.kit.bridge.IEvent
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuLynxClientDelegate
import com.bytedance.ug.sdk.niu.bullet.api.router.AbsBulletSchemaHandler
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.JsonParser
import example.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files

// Native graphics: Fresco decodes into pooled bitmaps, which the legacy bitmap shadows do not honour.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NiuImagePreloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: TestHost
    private val page = BDLynxView(app)
    /**
     * A minimal container where only providerFactory and viewComponents matter. Its one view
     * component hands back page, so miss reports can be matched to page's LynxView.
     */
    private val instance = object : ILynxKitContainerApi {
        override val providerFactory = ContextProviderFactory()
        override val kitApi = null
        override val templateLoadFrom = null
        override val templateFilePath = null
        override fun postReflow(e: Throwable) {}
        override val sessionInfo = null
        override val paramsBundle = null
        override val viewComponents = listOf(object : ViewComponent<BDLynxView> {
            override fun getView() = page
            override fun onLoadUriSuccess(uri: Uri?) {}
            override fun onLoadUriFail(uri: Uri?, e: Throwable?) {}
        })
        override fun loadUri(uri: Uri, resolve: (View) -> Unit, reject: (Throwable) -> Unit) {}
        override fun onEvent(event: IEvent) {}
        override fun onEnterForeground() {}
        override fun onEnterBackground() {}
        override fun release() {}
    }

    @Before
    fun setUp() {
        val channels = Files.createTempDirectory("channels").toFile()
        File(channels, "pics").mkdirs()
        for (name in listOf("a", "b")) File(channels, "pics/$name.png").outputStream().use {
            // 8x6 PNGs in one flat colour, so a served bitmap can be checked by its size.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff336699.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        host = TestHost(app, JsonParser.parseString("""{"offline_prefix":["/obj/niu"],"preload_prefix":"https://cdn.test/obj/niu/",
            "preload":{"home":["pics/a.png"],"low":["/pics/b.png?quality=0"]}}""").asJsonObject).install(channels)
        // The cache is shared across tests, so it is emptied before each one.
        NiuImageLruCache.trimAll()
    }

    /** The file URL a page asks for once the image's URL is resolved to the offline copy. */
    private fun pageSrc(name: String) = Uri.Builder().scheme("file").path(File(NiuGeckoHelper.geckoResDir, "pics/$name").path).build()

    private fun preload(pageId: String): Bitmap? {
        // The handler's own handleSchema accepts anything. Calling handle with a page_id schema is
        // what starts that page's preload.
        object : AbsBulletSchemaHandler() {
            override fun handleSchema(schema: String, bundle: Bundle?) = true
        }.handle("sslocal://niu2021/lynx_page?page_id=$pageId&url=x", null)
        val src = pageSrc(if (pageId == "home") "a.png" else "b.png")
        val end = System.currentTimeMillis() + 60_000
        // Polls for up to 60 seconds, idling the host between checks, because the preload
        // completes asynchronously.
        while (NiuImageLruCache.get(src) == null && System.currentTimeMillis() < end) { host.idle(); Thread.sleep(20) }
        return NiuImageLruCache.get(src)?.get()
    }

    private fun loadImage(src: Uri): Any? {
        // The marker none shows that the callback never ran, which a null answer would not.
        var answer: Any? = "none"
        // 8f and 6f are the requested width and height, matching the PNGs.
        NiuLynxClientDelegate(instance.providerFactory).loadImage(instance, app, null, src.toString(), 8f, 6f, null) { r, _ -> answer = r }
        return answer
    }

    @Test
    fun preloadedImageServedToPage() {
        assertEquals(Bitmap.Config.ARGB_8888, preload("home")?.config)
        val reference = loadImage(pageSrc("a.png")) as CloseableReference<*>
        val bitmap = reference.get() as Bitmap
        // The bitmap handed to the page is the 8x6 preloaded image.
        assertEquals(8 to 6, bitmap.width to bitmap.height)
        // The page closes its reference as usual; the cached one stays valid.
        reference.close()
        assertTrue(NiuImageLruCache.get(pageSrc("a.png"))!!.isValid)
    }

    @Test
    fun lowQualityMissAndNoPreload() {
        // quality=0 in the preload entry decodes as RGB_565 instead of ARGB_8888.
        assertEquals(Bitmap.Config.RGB_565, preload("low")?.config)

        LynxMonitor.INSTANCE.reports.clear()
        // Only b.png was preloaded, so asking for a.png answers null. One
        // preload_image_cached_missed event is recorded for this page's view.
        assertNull(loadImage(pageSrc("a.png")))
        assertEquals(listOf("preload_image_cached_missed"), LynxMonitor.INSTANCE.reports.filter { it.view === page.lynxView }.map { it.eventName })

        val answers = ArrayList<Boolean>()
        // An unknown page_id has nothing to preload and answers false.
        NiuImageHelper.tryPreload("sslocal://niu2021/lynx_page?page_id=unknown") { answers += it }
        // With Fresco marked uninitialised, even a known page answers false. The flag is global,
        // so finally puts it back.
        ReflectionHelpers.setStaticField(Fresco::class.java, "sIsInitialized", false)
        try {
            NiuImageHelper.tryPreload("sslocal://niu2021/lynx_page?page_id=home") { answers += it }
        } finally {
            ReflectionHelpers.setStaticField(Fresco::class.java, "sIsInitialized", true)
        }
        assertEquals(listOf(false, false), answers)
    }
}
