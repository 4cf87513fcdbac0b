/*
 * Runs whole page loads through NiuBulletServiceImpl under Robolectric. Each test writes a
 * template into a demo channel, installs a TestHost with offline_prefix and bullet_experiments,
 * and opens a sslocal page schema titled Hello. A loopback HTTP server stands in for the CDN: it
 * counts hits, holds its answers behind cdnGate, and serves cdnBody or a 404. The tests then
 * inspect the LynxView, the error and loading views, the title bar, the animations and the caches.
 * They also cover what a failed load does to the offline channel and to the CDN cache file.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.bytedance.ies.bullet.ui.common.DebugTagTextView
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuUiDepend
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class NiuPageTest {
    /**
     * A fresh folder per open holds the channel files, so each page starts from its own copy.
     */
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var host: TestHost
    private val hits = AtomicInteger()
    /** The loopback CDN answers once this is open. */
    private var cdnGate = CountDownLatch(0)
    private var cdnBody: String? = null
    /**
     * Started when the test instance is built and stopped in stop(); port 0 lets the system choose
     * a free port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            hits.incrementAndGet()
            cdnGate.await()
            val body = cdnBody?.toByteArray()
            // A null body gives a 404. An empty body gives a 200 with length -1, so no content is
            // sent.
            ex.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    private val cdn get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Read by open, so a test must set it before calling open.
     */
    private var ui: INiuUiDepend? = null

    @After
    fun stop() = server.stop(0)

    /**
     * Opens [url] (CDN standing for the loopback CDN) with the schema options [query], on a host with channel "demo"
     * holding main.js = [template] and a loopback CDN serving [cdnBody] (404 when null).
     */
    private fun open(template: String, url: String, experiments: String = "{}", cdnBody: String? = null,
                     query: String = ""): NiuAbsBulletContainerActivity {
        val channels = tmp.newFolder()
        File(channels, "demo").mkdirs()
        File(channels, "demo/main.js").writeText(template)
        val settings = """{"offline_prefix":["/obj"],"bullet_experiments":$experiments}"""
        host = TestHost(RuntimeEnvironment.getApplication(), JsonParser.parseString(settings).asJsonObject).install(channels)
        // open builds a new TestHost each time, so the depend is applied to every new host.
        host.uiDepend = ui
        this.cdnBody = cdnBody
        // CDN is replaced by the loopback address before the URL is percent-encoded into url, and
        // query is appended as given after title.
        val schema = "sslocal://niu2021/lynx_page?url=" + URLEncoder.encode(url.replace("CDN", cdn), "UTF-8") + "&title=Hello" + query
        assertTrue(NiuBulletServiceImpl().openSchema(host.activity, schema))
        return host.startedPage()!!
    }

    private fun errorShownAfter(page: NiuAbsBulletContainerActivity, action: () -> Unit = {}): NiuErrorView {
        action()
        // Waits for background work so the failure has reached the page before the error view is
        // looked up; the !! fails if no NiuErrorView exists.
        host.workersDone()
        return findView(page.window.decorView, NiuErrorView::class.java)!!.also { assertEquals(View.VISIBLE, it.visibility) }
    }

    @Test
    fun opensOfflinePageThroughService() {
        val page = open("tpl", "https://example.invalid/obj/demo/main.js")
        val root = page.window.decorView
        val lynx = findView(root, LynxView::class.java)!!
        // /obj/demo/main.js maps to channel demo and bundle main.js, and title is passed on into
        // the kit URI.
        assertEquals("lynxview://lynxview?channel=demo&bundle=main.js&surl=https%3A%2F%2Fexample.invalid%2Fobj%2Fdemo%2Fmain.js&title=Hello", lynx.templateUrl)
        assertEquals("android", lynx.getGlobalProps()!!["os"])
        assertEquals("Hello", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(null, findView(root, NiuErrorView::class.java))
        assertEquals(1, lynx.globalEvents.count { it.first == "viewAppeared" })
        assertEquals(null, page.rootLayout.background)
        // Without the animation option no enter animation is pending, which shows as -1.
        assertEquals(-1, shadowOf(page).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun pageOptionsWhitenTheBackgroundAndAnimateWithTheHostsFade() {
        ui = object : INiuUiDepend {
            override fun getAnimFadeIn() = android.R.anim.fade_in
            override fun getAnimFadeOut() = android.R.anim.fade_out
        }
        val page = open("tpl", "https://example.invalid/obj/demo/main.js", query = "&hide_nav_bar=0&animation=fadeIn")
        // hide_nav_bar=0 gives a white root background. animation=fadeIn uses the depend's fade-in
        // on entering and its fade-out once the page finishes.
        assertEquals(Color.WHITE, (page.rootLayout.background as ColorDrawable).color)
        assertEquals(android.R.anim.fade_in, shadowOf(page).pendingTransitionEnterAnimationResourceId)
        page.finish()
        assertEquals(android.R.anim.fade_out, shadowOf(page).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun debugTagOpensTheResourceInfoOfThePage() {
        TestHost(RuntimeEnvironment.getApplication()).install().withDebugTag {
            val page = open("tpl", "https://example.invalid/obj/demo/main.js")
            findView(page.window.decorView, DebugTagTextView::class.java)!!.performClick()
            val info = findView(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java)!!.text.toString()
            assertTrue(info, info.contains("Channel demo 版本: 0") && info.contains("local_file://relative/demo/main.js"))
        }
    }

    @Test
    fun inDebugModeTheLocalHostServesTheTemplateInPlaceOfTheCdn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("niu_lynx_local_url", cdn.removePrefix("http://"))
            .putString("niu_lynx_local_url_pattern", "https://cdn\\.invalid").commit()
        NiuSDKApiManager.getInstance().isDebug = true
        try {
            val page = open("tpl", "https://cdn.invalid/obj/nochannel/main.js", cdnBody = "tpl")
            host.workersDone()
            val lynx = findView(page.window.decorView, LynxView::class.java)!!
            assertEquals("$cdn/obj/nochannel/main.js", Uri.parse(lynx.templateUrl).getQueryParameter("surl"))
            assertEquals(1, hits.get())
        } finally {
            // isDebug lives on the manager singleton, so finally turns it off again.
            NiuSDKApiManager.getInstance().isDebug = false
        }
    }

    @Test
    fun loadingViewShowsAfterItsDelayUntilTheLoadEnds() {
        // A closed gate holds back the CDN answer and keeps the load in flight.
        cdnGate = CountDownLatch(1)
        val page = open("tpl", "CDN/obj/nochannel/main.js")
        // After a second of main-looper time the loading view is visible. Once the gate opens, the
        // load fails with a 404 and the loading view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.VISIBLE, findView(page.window.decorView, NiuLoadingView::class.java)!!.visibility)
        cdnGate.countDown()
        errorShownAfter(page)
        assertEquals(View.GONE, findView(page.window.decorView, NiuLoadingView::class.java)!!.visibility)
    }

    @Test
    fun backSendsEventAndMemoryTrimEmptiesImageCache() {
        val page = open("tpl", "https://example.invalid/obj/demo/main.js")
        val lynx = findView(page.window.decorView, LynxView::class.java)!!
        NiuImageLruCache.put(Uri.parse("https://h/a.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // TRIM_MEMORY_RUNNING_LOW leaves the image cache alone, while TRIM_MEMORY_COMPLETE and
        // onLowMemory both empty it.
        page.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertTrue(NiuImageLruCache.cacheSize > 0)
        page.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        assertEquals(0, NiuImageLruCache.cacheSize)
        NiuImageLruCache.put(Uri.parse("https://h/a.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        page.onLowMemory()
        assertEquals(0, NiuImageLruCache.cacheSize)
        // Back sends onBackPressed to the page's global events and also finishes the activity.
        page.onBackPressed()
        assertEquals("onBackPressed", lynx.globalEvents.last().first)
        assertTrue(page.isFinishing)
    }

    @Test
    fun missingTemplateShowsErrorViewThatReloadsAndGoesBack() {
        val page = open("tpl", "CDN/obj/nochannel/main.js")
        val error = errorShownAfter(page)
        // The title bar, the grandparent of tv_title, is hidden while the error view shows.
        assertEquals(View.GONE, (page.findViewById<View>(R.id.tv_title).parent.parent as View).visibility)
        assertEquals(1, hits.get())
        // Reload fetches the template again, adding one CDN hit.
        errorShownAfter(page) { error.findViewById<View>(R.id.reload_button).performClick() }
        assertEquals(2, hits.get())
        error.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun error100ClearsOfflineChannel() {
        // An empty template makes the load fail. By default the demo channel is then deleted, but
        // load_failed_clear_gecko_channel false keeps it.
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
        // An empty CDN body is downloaded into rn_source_offline and then fails to load.
        val page = open("", "CDN/obj/cdnonly/main.js", cdnBody = "")
        val error = errorShownAfter(page)
        // After each of loads 1 to 3 the cached file is deleted, so the directory is empty before
        // every reload. Load 4 leaves its file, giving 4 hits and one file.
        for (load in 2..4) {
            assertEquals(0, cdnDir.listFiles()!!.size)
            errorShownAfter(page) { error.findViewById<View>(R.id.reload_button).performClick() }
        }
        assertEquals(4, hits.get())
        assertEquals(1, cdnDir.listFiles()!!.size)
        cdnDir.deleteRecursively()
        // With load_failed_clear_cdn_file false, the file from the very first failed load is kept.
        errorShownAfter(open("", "CDN/obj/cdnonly/main.js", """{"load_failed_clear_cdn_file":false}""", cdnBody = ""))
        assertEquals(1, cdnDir.listFiles()!!.size)
    }
}
