package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuImageLruCache
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.ss.android.ugc.aweme.bullet_lite.R
import com.sun.net.httpserver.HttpServer
import com.zenlafen.tasm.LynxView
import example.TestHost
import example.findView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class NiuPageTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var host: TestHost
    private var server: HttpServer? = null
    private var hits = 0

    @After
    fun stop() { server?.stop(0) }

    /** A host with channel "demo" holding main.js = [template], and a loopback CDN serving [cdnBody] (404 when null). */
    private fun open(template: String, url: String, experiments: String = "{}", cdnBody: String? = null): NiuAbsBulletContainerActivity {
        val channels = tmp.newFolder()
        File(channels, "demo").mkdirs()
        File(channels, "demo/main.js").writeText(template)
        val settings = """{"offline_prefix":["/obj"],"bullet_experiments":$experiments}"""
        host = TestHost(RuntimeEnvironment.getApplication(), JsonParser.parseString(settings).asJsonObject).install(channels)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                hits++
                val body = cdnBody?.toByteArray()
                ex.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
                body?.let { ex.responseBody.write(it) }
                ex.close()
            }
            start()
        }
        val full = url.replace("CDN", "http://127.0.0.1:${server!!.address.port}")
        assertTrue(NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/lynx_page?url=" + URLEncoder.encode(full, "UTF-8") + "&title=Hello"))
        return host.startedPage()!!
    }

    private fun errorShownAfter(page: NiuAbsBulletContainerActivity, action: () -> Unit = {}): NiuErrorView {
        action()
        repeat(200) {
            findView(page.window.decorView, NiuErrorView::class.java)?.takeIf { it.visibility == View.VISIBLE }?.let { return it }
            Thread.sleep(20)
            host.idle()
        }
        error("no error view")
    }

    @Test
    fun opensOfflinePageThroughService() {
        val page = open("tpl", "https://example.invalid/obj/demo/main.js")
        val root = page.window.decorView
        val lynx = findView(root, LynxView::class.java)!!
        assertEquals("lynxview://lynxview?channel=demo&bundle=main.js&surl=https%3A%2F%2Fexample.invalid%2Fobj%2Fdemo%2Fmain.js&title=Hello", lynx.templateUrl)
        assertEquals("android", lynx.getGlobalProps()!!["os"])
        assertEquals("Hello", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(findView(root, NiuLoadingView::class.java)?.visibility != View.VISIBLE)
        assertEquals(null, findView(root, NiuErrorView::class.java))
    }

    @Test
    fun backSendsEventAndMemoryTrimEmptiesImageCache() {
        val page = open("tpl", "https://example.invalid/obj/demo/main.js")
        val lynx = findView(page.window.decorView, LynxView::class.java)!!
        NiuImageLruCache.put(Uri.parse("https://h/a.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        page.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertTrue(NiuImageLruCache.cacheSize > 0)
        page.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        assertEquals(0, NiuImageLruCache.cacheSize)
        NiuImageLruCache.put(Uri.parse("https://h/a.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        page.onLowMemory()
        assertEquals(0, NiuImageLruCache.cacheSize)
        page.onBackPressed()
        assertEquals("onBackPressed", lynx.globalEvents.last().first)
        assertTrue(page.isFinishing)
    }

    @Test
    fun missingTemplateShowsErrorViewThatReloadsAndGoesBack() {
        val page = open("tpl", "CDN/obj/nochannel/main.js")
        val error = errorShownAfter(page)
        assertEquals(View.GONE, (page.findViewById<View>(R.id.tv_title).parent.parent as View).visibility)
        assertEquals(1, hits)
        errorShownAfter(page) { error.findViewById<View>(R.id.reload_button).performClick() }
        assertEquals(2, hits)
        error.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun error100ClearsOfflineChannel() {
        val page = open("", "https://example.invalid/obj/demo/main.js")
        errorShownAfter(page)
        assertFalse(File(NiuGeckoHelper.geckoResDir, "demo").exists())
        errorShownAfter(open("", "https://example.invalid/obj/demo/main.js", """{"load_failed_clear_gecko_channel":false}"""))
        assertTrue(File(NiuGeckoHelper.geckoResDir, "demo/main.js").exists())
    }

    @Test
    fun error100DeletesCdnFileAtMostThreeTimes() {
        val cdnDir = File(RuntimeEnvironment.getApplication().cacheDir, "rn_source_offline")
        cdnDir.deleteRecursively()
        val page = open("", "CDN/obj/cdnonly/main.js", cdnBody = "")
        val error = errorShownAfter(page)
        for (load in 2..4) {
            assertEquals(0, cdnDir.listFiles()!!.size)
            errorShownAfter(page) { error.findViewById<View>(R.id.reload_button).performClick() }
        }
        assertEquals(4, hits)
        assertEquals(1, cdnDir.listFiles()!!.size)
        cdnDir.deleteRecursively()
        errorShownAfter(open("", "CDN/obj/cdnonly/main.js", """{"load_failed_clear_cdn_file":false}""", cdnBody = ""))
        assertEquals(1, cdnDir.listFiles()!!.size)
    }
}
