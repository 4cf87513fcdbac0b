/*
 * Robolectric tests of the BridgeHost that LynxKitApi provides, run against a fake resource loader
 * and pipeline, recording client delegates and a recording reporter. open installs TestHost,
 * builds a host from the shared factory and loads a lynxview URI for channel demo, so within a
 * test every page shares template, calls, pipelineCalls and reporter. The tests check the order of
 * delegate callbacks, the monitor triggers that reach the reporter, which error codes fail the
 * load, how image URLs are redirected and loaded, and which components the niu bundle registers.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import com.bytedance.android.monitor.lynx.LynxMonitor
import com.bytedance.ies.bullet.core.BulletContext
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.distribution.IResourceLoader
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.distribution.ResourceMetaData
import com.bytedance.ies.bullet.core.distribution.ResourcePipelineInfo
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.distribution.StreamMetaInfo
import com.bytedance.ies.bullet.core.kit.IBulletInnerLogger
import com.bytedance.ies.bullet.core.kit.LogLevel
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.monitor.IReporter
import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.ies.bullet.core.monitor.LynxMonitorConfig
import com.bytedance.ies.bullet.kit.lynx.export.BulletLynxError
import com.bytedance.ies.bullet.kit.lynx.monitor.LynxMonitorSession
import com.bytedance.ies.xelement.text.text.LynxTextShadowNode
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuEmojiAdapter
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuPackageBundle
import com.zenlafen.tasm.LynxError
import com.zenlafen.tasm.LynxView
import com.zenlafen.tasm.LynxViewClient
import com.zenlafen.tasm.behavior.LynxContext
import example.TestHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Records the monitor events (trigger, metrics and category) the page's sessions report. */
internal class RecordingReporter : IReporter {
    /**
     * Synchronized because reports arrive on the sessions' report thread while the test thread
     * reads them.
     */
    val events = java.util.Collections.synchronizedList(mutableListOf<JSONObject>())
    override fun report(eventName: String, category: JSONObject?, metrics: JSONObject?, extra: JSONObject?) {
        // Each event keeps only the category's trigger, the metrics (an empty object when null)
        // and the whole category; eventName and extra are dropped.
        events += JSONObject().put("trigger", category?.optString("trigger")).put("metrics", metrics ?: JSONObject())
            .put("category", category)
    }

    /** The events, once the sessions' single report thread has run all that was queued before. */
    fun settled(): List<JSONObject> {
        val done = CountDownLatch(1)
        // A throwaway session queues a task on that thread, and since tasks run in order, its
        // countDown means every earlier report has been added.
        LynxMonitorSession(Uri.EMPTY, ContextProviderFactory(), "", "").asyncExecute { done.countDown() }
        // Fails the test instead of hanging if the queue does not drain within a minute.
        assertTrue(done.await(60, TimeUnit.SECONDS))
        // A copy, so later reports do not change the caller's list.
        return events.toList()
    }

    /** Drops the events reported so far, queued ones included. */
    fun clear() {
        // Waits first, so no report still queued can land after the clear.
        settled()
        events.clear()
    }
}

/**
 * Monitor settings in which enableOldMonitorReport is the only switch turned on.
 */
internal val oldMonitorOn = object : ISettings.Base() {
    override fun getLynxMonitorConfig() = object : LynxMonitorConfig {
        override fun enableMonitorSdkReport() = false
        override fun enableBlankScreenMonitor() = false
        override fun enableFetchReport() = false
        override fun enableJsbReport() = false
        override fun enableOldMonitorReport() = true
        override fun enablePerformanceReport() = false
    }
}

@RunWith(RobolectricTestRunner::class)
class BridgeHostTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Delegate callbacks in arrival order, each as the tag followed by the event.
     */
    private val calls = mutableListOf<String>()
    private val reporter = RecordingReporter()
    /**
     * Each async pipeline load, as the URL followed by the useCdnLoader flag.
     */
    private val pipelineCalls = mutableListOf<String>()
    /**
     * The bytes the fake loader serves as the template; a test sets it empty to make the load
     * fail.
     */
    private var template = "tpl".toByteArray()

    /**
     * Logs every callback under its tag; loadImage answers at once with image, which is null for
     * the page delegate and bitmap for the default one.
     */
    private inner class Recorder(val tag: String, val image: Any? = null) : ILynxClientDelegate.Base() {
        override fun onPageStart(instance: ILynxKitContainerApi, url: String?) { calls += "$tag start" }
        override fun onLoadSuccess(instance: ILynxKitContainerApi) { calls += "$tag success" }
        override fun onFirstScreen(instance: ILynxKitContainerApi) { calls += "$tag first" }
        override fun onLoadFailed(instance: ILynxKitContainerApi, errorMsg: String?) { calls += "$tag failed" }
        override fun onReceivedError(instance: ILynxKitContainerApi, error: BulletLynxError) {
            // Keeps the code and the source of the error, for example 100 file, so tests can tell
            // errors apart.
            calls += "$tag error ${error.errorCode} ${error.templateLoadFrom}"
        }
        override fun onFirstLoadPerfReady(instance: ILynxKitContainerApi, perf: JSONObject?) { calls += "$tag perf" }
        override fun onRuntimeReady(instance: ILynxKitContainerApi) { calls += "$tag runtime" }
        override fun loadImage(instance: ILynxKitContainerApi, context: Context, cacheKey: String?, src: String?, width: Float,
                               height: Float, transformer: javax.xml.transform.Transformer?, handler: (Any?, Throwable?) -> Unit) {
            calls += "$tag image"
            // Calls back synchronously with a null error, even when image is null.
            handler(image, null)
        }
    }

    /**
     * Shared by every open within a test, so holders registered midway, such as
     * BulletContext.Config, stay in effect for the opens that follow.
     */
    private val factory = ContextProviderFactory().apply {
        registerHolder(Application::class.java, app)
        registerHolder(Context::class.java, app)
        registerHolder(ISettings::class.java, oldMonitorOn)
        registerHolder(IReporter::class.java, reporter)
        registerHolder(IResourceLoader::class.java, object : IResourceLoader {
            override fun checkResourceByChannel(channel: String) = true
            override fun shouldCheckUpdateByMeta(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) {}
            override fun shouldLoadResourceByMetaFileSync(uri: Uri): ResourceMetaData? = null
            // Only local_file URIs are served, as a stream over template with a path under
            // /data/t, the directory that relative image URLs later resolve against.
            override fun shouldLoadResourceByMetaStreamSync(uri: Uri) = ResourceMetaData(uri).takeIf { uri.scheme == "local_file" }?.apply {
                metaInfo = StreamMetaInfo(ByteArrayInputStream(template), null, Uri.parse("local_file://absolute/data/t/main.js"))
            }
        })
        registerHolder(IResourceLoaderPipeline::class.java, object : IResourceLoaderPipeline {
            override fun loadAsync(resUrl: String, factory: ContextProviderFactory?, useCdnLoader: Boolean,
                                   successCallback: (ResourcePipelineInfo) -> Unit, failCallback: (Throwable, Boolean) -> Unit) {
                // Only records the call; neither callback is ever invoked.
                pipelineCalls += "$resUrl $useCdnLoader"
            }

            override fun loadSync(resUrl: String, factory: ContextProviderFactory?) =
                if (resUrl.startsWith("https://cdn.invalid/")) ResourcePipelineInfo(Uri.parse(resUrl), factory).apply {
                    filePath = "/data/cdn/p.png"
                    type = ResourceType.DISK
                } else null
        })
        registerHolder(ILynxClientDelegate::class.java, Recorder("page"))
        // Delegation by an instance lets a Recorder tagged default, whose image is bitmap, also
        // fill the default delegate interface.
        registerHolder(ILynxKitDefaultClientDelegate::class.java, object : ILynxKitDefaultClientDelegate,
            ILynxClientDelegate by Recorder("default", "bitmap") {})
    }

    private val testHost = TestHost(app)

    /** A page loaded from channel demo; with [attached], its view is in a window before the load. */
    private fun open(registry: IKitPackageRegistryBundle = emptyRegistry, attached: Boolean = false): Pair<BridgeHost, MutableList<Throwable>> {
        testHost.install()
        // onInitialized gets the shared factory before provideInstanceApi builds the host for
        // session s.
        val host = LynxKitApi().apply { onInitialized(null, factory) }
            .provideInstanceApi(SessionInfo("s"), listOf("default"), registry, factory)
        // A 1 by 1 content view puts the host's first view component into a window before the
        // load.
        if (attached) testHost.activity.addContentView(host.viewComponents[0].view, ViewGroup.LayoutParams(1, 1))
        val rejects = mutableListOf<Throwable>()
        // The resolve callback is ignored; each reject is collected so a test can count failures.
        host.loadUri(Uri.parse("lynxview://lynxview?channel=demo&bundle=main.js"), {}, { rejects += it })
        return host to rejects
    }

    private fun proxyOf(host: BridgeHost): LynxViewClient {
        val view = factory.provideInstance(LynxView::class.java)!!
        // Reads the private clients field by reflection; single throws unless exactly one client
        // is a LynxClientProxy.
        @Suppress("UNCHECKED_CAST")
        val clients = LynxView::class.java.getDeclaredField("clients").apply { isAccessible = true }.get(view) as List<LynxViewClient>
        return clients.single { it is BridgeHost.LynxClientProxy }
    }

    @Test
    fun renderingCallbacksReachDelegatesInOrderAndTheMonitor() {
        val (_, rejects) = open()
        // Each callback reaches the page delegate and then the default one, for start, success,
        // first, perf and runtime in that order.
        assertEquals(listOf("start", "success", "first", "perf", "runtime").flatMap { listOf("page $it", "default $it") }, calls)
        assertTrue(rejects.isEmpty())
        // Triggers in report order, read once the report thread has drained.
        val triggers = reporter.settled().map { it.getString("trigger") }
        assertEquals(listOf("load_url", "page_start_time", "request_js", "load_js", "start_load_time", "page_finish_time",
            "first_draw_time", "on_load", "page_first_load_perf_time"), triggers)
        // The fourth event, load_js, records that the template was loaded from file.
        assertEquals("file", reporter.events[3].getJSONObject("category").getString("load_from"))

        // In component mode the components get the URI the page loaded.
        val logs = mutableListOf<String>()
        // This holder stays in the shared factory, so the second open below runs in component
        // mode.
        factory.registerHolder(BulletContext.Config::class.java, BulletContext.Config(true))
        // Captures inner log messages so the assertion can look for the component load line.
        factory.registerHolder(IBulletInnerLogger::class.java, object : IBulletInnerLogger.Base() {
            override fun onLog(msg: String, level: LogLevel) { logs += msg }
        })
        open()
        assertTrue("component loaded lynxview://lynxview?channel=demo&bundle=main.js" in logs)
    }

    @Test
    fun theMonitorSeesTheEngineViewAndHearsItAttachAndDetach() {
        // A view already in a window is heard at load, and the first draw is measured from it.
        open(attached = true)
        val lynxView = factory.provideInstance(LynxView::class.java)!!
        assertEquals("offline", LynxMonitor.INSTANCE.getContext(lynxView)["lynx_template_from"])
        // A template_info report for this very view shows the monitor tracked it from the load.
        assertTrue(LynxMonitor.INSTANCE.reports.any { it.view === lynxView && it.eventName == "template_info" })
        val firstDraw = reporter.settled().single { it.getString("trigger") == "first_draw_time" }
        assertTrue(firstDraw.getJSONObject("metrics").has("render_interval"))

        // A view that enters a window later is heard through its listener; a failed load got as far as the attach.
        template = ByteArray(0)
        val view = open().first.viewComponents[0].view!!
        // Drops the load's own events so that only the attach and the detach remain.
        reporter.clear()
        // Adding the view to a window fires the attach event, and removing it from its parent
        // fires the detach event.
        testHost.activity.addContentView(view, ViewGroup.LayoutParams(1, 1))
        (view.parent as ViewGroup).removeView(view)
        val events = reporter.settled()
        assertEquals(listOf("on_view_attach", "on_view_detach"), events.map { it.getString("trigger") })
        // The detach event's final_trigger names the attach that came before it.
        assertEquals("on_view_attach", events.last().getJSONObject("category").getString("final_trigger"))
    }

    @Test
    fun fatalErrorCodesFailTheViewComponent() {
        // An empty template makes the load fail with code 100 from file.
        template = ByteArray(0)
        val (_, rejects) = open()
        // Each step reaches the page delegate before the default one: start, then error, then
        // failed.
        assertEquals(listOf("page start", "default start", "page error 100 file", "default error 100 file", "page failed",
            "default failed"), calls)
        assertEquals(1, rejects.size)
        assertTrue(reporter.settled().any { it.getString("trigger") == "receive_error" })

        // A valid template again, so each page below loads fully before an error is injected.
        template = "tpl".toByteArray()
        // Each code gets a fresh page; the filter keeps the codes whose error led to a reject.
        val failed = listOf(101, 102, 103, 104).filter { code ->
            val (page, pageRejects) = open()
            proxyOf(page).onReceivedError(LynxError("e", code))
            pageRejects.isNotEmpty()
        }
        // Only 102 and 103 fail the component; 101 and 104 reach the proxy without a reject.
        assertEquals(listOf(102, 103), failed)
    }

    @Test
    fun imageUrlsResolveThroughThePipelineThenTheTemplateDirectory() {
        val (host, _) = open()
        val proxy = proxyOf(host)
        // A URL the pipeline resolves synchronously becomes a file URL of its disk path.
        assertEquals("file:/data/cdn/p.png", proxy.shouldRedirectImageUrl("https://cdn.invalid/p.png"))
        // Both bundle and relative paths resolve against /data/t, the directory of the served
        // main.js.
        assertEquals("file:/data/t/img/a.png", proxy.shouldRedirectImageUrl("bundle://x/img/a.png"))
        assertEquals("file:/data/t/img/b.png", proxy.shouldRedirectImageUrl("relative:///img/b.png"))
        // The ../ step climbs out of /data/t, giving /data/img.
        assertEquals("file:/data/img/c.png", proxy.shouldRedirectImageUrl("../img/c.png"))
        // A URL that the pipeline cannot resolve and that is not relative comes back unchanged.
        assertEquals("https://other.invalid/d.png", proxy.shouldRedirectImageUrl("https://other.invalid/d.png"))
        // A proxy built for a CDN template URI resolves a bare relative path against that URI's
        // directory.
        val cdnProxy = host.LynxClientProxy(null, Uri.parse("https://cdn2.invalid/obj/demo/main.js"))
        assertEquals("https://cdn2.invalid/obj/demo/img/a.png", cdnProxy.shouldRedirectImageUrl("img/a.png"))
    }

    @Test
    fun imagesLoadThroughTheDelegatesFallingBackToTheNext() {
        val (host, _) = open()
        // Clears the load's callbacks so that only the image calls are compared.
        calls.clear()
        var result: Any? = null
        proxyOf(host).loadImage(app, "k", "https://x.invalid/a.png", 1f, 1f, null) { r, _ -> result = r }
        // The page delegate answers null, so loading falls through to the default delegate, whose
        // bitmap becomes the result.
        assertEquals(listOf("page image", "default image"), calls)
        assertEquals("bitmap", result)

        // With null as the default delegate, nothing after the page delegate supplies an image,
        // and the handler gets an IllegalStateException.
        factory.registerHolder(ILynxKitDefaultClientDelegate::class.java, null)
        val (host2, _) = open()
        var error: Throwable? = null
        proxyOf(host2).loadImage(app, "k", "https://x.invalid/a.png", 1f, 1f, null) { _, e -> error = e }
        assertTrue(error is IllegalStateException)
    }

    @Test
    fun niuBundleGivesThePageItsComponents() {
        val kit = LynxKitApi()
        // Turns the niu package bundle into settings and delegates providers built on the shared
        // factory.
        val packages = kit.convertToPackageProviderFactory(NiuPackageBundle())!!
        open(object : IKitPackageRegistryBundle {
            override val settingsProviders = listOf<Any?>(packages.createSettingsProvider(factory))
            override val delegatesProviders = listOf<Any?>(packages.createDelegatesProvider(factory))
        })
        // The engine view's behaviors map each tag name to the behavior that builds it.
        val behaviors = factory.provideInstance(LynxView::class.java)!!.behaviors
        val ctx = LynxContext(app)
        // A behavior whose createUI throws or returns null is treated as building a shadow node;
        // runCatching turns the throw into null.
        val made = behaviors.mapValues { (_, b) -> runCatching { b.createUI(ctx) }.getOrNull() ?: b.createShadowNode() }
        // Many tags come in pairs, with and without the x- prefix, that map to the same class.
        val expected = mapOf(
            "image" to "UIImage", "filter-image" to "UIFilterImage", "inline-image" to "FrescoInlineImageShadowNode",
            "x-scroll-view" to "LynxScrollView", "x-impression-view" to "LynxImpressionView", "x-bounce-view" to "LynxBounceView",
            "x-video" to "LynxVideoManagerLite", "video" to "LynxVideoManagerLite", "x-lottie" to "LynxLottieView",
            "lottie-view" to "LynxBytedLottieView", "x-swiper" to "LynxSwiperView", "swiper" to "LynxSwiperView",
            "x-swiper-item" to "LynxSwiperItemView", "swiper-item" to "LynxSwiperItemView", "input" to "LynxInputView",
            "x-input" to "LynxInputView", "x-nested-scroll-view" to "LynxNestedScrollView", "x-picker" to "LynxPickerView",
            "picker" to "LynxPickerView", "x-textarea" to "LynxTextAreaView", "textarea" to "LynxTextAreaView",
            "x-text" to "LynxTextUI", "x-inline-text" to "LynxInlineTextShadowNode", "x-inline-image" to "LynxInlineImageShadowNode",
            "x-inline-truncation" to "LynxInlineTruncationShadowNode", "x-overlay" to "LynxOverlayViewProxy",
            "overlay" to "LynxOverlayViewProxy", "picker-view-column" to "LynxPickerViewColumn",
            "x-picker-view-column" to "LynxPickerViewColumn", "picker-view" to "LynxPickView", "x-picker-view" to "LynxPickView",
            "x-block-touch" to "LynxBlockTouchView", "block-touch" to "LynxBlockTouchView", "x-svg" to "UISvg", "svg" to "UISvg",
            "x-refresh-view" to "LynxPullRefreshView", "x-refresh-header" to "LynxRefreshHeader",
            "x-refresh-footer" to "LynxRefreshFooter", "x-audio" to "LynxAudio", "audio" to "LynxAudio"
        )
        // Compares simple class names, so the expected map fixes both the set of tags and the type
        // each one builds.
        assertEquals(expected, made.mapValues { it.value!!.javaClass.simpleName })

        // The loader-taking components load through the page's pipeline (the CDN loader only for svg).
        val noop: (Any) -> Unit = {}
        (made["x-video"] as com.bytedance.ies.xelement.LynxVideoManagerLite).resourceLoader!!.loadResource("v1", noop) { _, _ -> }
        (made["video"] as com.bytedance.ies.xelement.LynxVideoManagerLite).resourceLoader!!.loadResource("v2", noop) { _, _ -> }
        (made["x-lottie"] as com.bytedance.ies.xelement.LynxLottieView).resourceLoader!!.loadResource("l1", noop) { _, _ -> }
        // Audio loads go through the player config's transformer loader, keyed by the tag name.
        listOf("x-audio", "audio").forEach {
            (made[it] as com.bytedance.ies.xelement.LynxAudio).playerConfig!!.transformer!!.loader.loadResource(it, noop) { _, _ -> }
        }
        (made["x-svg"] as com.zenlafen.component.svg.UISvg).getOuterResourceLoader()!!.loadResource("s1",
            object : com.zenlafen.component.svg.SvgResourceManager.ISvgOuterLoadCallback {
                override fun onSuccess(path: String, isAsset: Boolean) {}
                override fun onFail(msg: String?) {}
            })
        // Each entry is the resource name and the useCdnLoader flag, in call order.
        assertEquals(listOf("v1 false", "v2 false", "l1 false", "x-audio false", "audio false", "s1 true"), pipelineCalls)

        // Shadow nodes for x-text get the niu emoji adapter.
        assertTrue((behaviors.getValue("x-text").createShadowNode() as LynxTextShadowNode).getEmojiAdapter(app) is NiuEmojiAdapter)
        val labels = mapOf("confirm" to "确认", "cancel" to "取消")
        listOf("x-picker", "picker").forEach {
            // Both picker tags must give exactly the confirm and cancel labels.
            assertEquals(labels, (made[it] as com.bytedance.ies.xelement.picker.LynxPickerView).localizeAdapter.localize())
        }
        listOf("picker-view-column", "x-picker-view-column").forEach {
            // A column's adapter may return more keys, so only confirm and cancel are compared.
            assertEquals(labels, (made[it] as com.bytedance.ies.xelement.pickview.LynxPickerViewColumn).localizeAdapter.localize()!!
                .filterKeys { k -> k in labels })
        }
    }
}
