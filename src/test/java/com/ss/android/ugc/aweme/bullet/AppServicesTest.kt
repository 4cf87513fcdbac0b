/*
 * Tests the app-level services that ServiceManager wires together: Lynx environment start, schema
 * routing, popup fragments, web pages, the loading view, the resource-info dialog and the logger.
 * Before each test, hostApp writes a "demo" channel under the "/obj" offline prefix, installs the
 * host, registers LynxServiceImpl, and registers a fake IBulletService that records each kit class
 * passed to ensureInitialized. Popups report to the shared events list in order: the container id
 * as "id:<id>", then lifecycle calls from listener. Popups are shown and the host is idled before
 * any test reads their views or events.
 */
package com.ss.android.ugc.aweme.bullet

import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.bdp.bdpbase.manager.BdpManager
import com.bytedance.ies.bullet.base.IBulletBase
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.kit.lynx.ILynxKitApi
import com.bytedance.ies.bullet.ui.common.DebugTagTextView
import com.bytedance.ies.xelement.banner.SwiperClassWarmer
import com.bytedance.ies.xelement.bytedlottie.BytedLottieClassWarmer
import com.bytedance.sdk.bdlynx.base.depend.BDLynxConfigService
import com.bytedance.sdk.bdlynx.e.x69_a
import com.bytedance.sdk.bdlynx.warmer.LynxClassWarmerRegistry
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBottomSheetLayout
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBottomUpLayout
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuErrorView
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.api.IBulletService
import com.ss.android.ugc.aweme.bullet.api.ILynxService
import com.ss.android.ugc.aweme.bullet.config.BulletPopupFragment
import com.ss.android.ugc.aweme.bullet.config.LifecycleListener
import com.ss.android.ugc.aweme.bullet.config.PanelConfig
import com.ss.android.ugc.aweme.bullet.loading.LoadingView
import com.ss.android.ugc.aweme.bullet.ui.ResourceInfoDialog
import com.ss.android.ugc.aweme.bullet.utils.NiuBulletLogger2
import com.ss.android.ugc.aweme.bullet_lite.R
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.zenlafen.tasm.LynxView
import com.zenlafen.tasm.ui.image.UIImageClassWarmer
import example.TestHost
import example.findView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var host: TestHost
    /**
     * Filled by the fake IBulletService, so a test can see which kits the environment start asked
     * for and how many times.
     */
    private val initialized = ArrayList<Class<*>>()
    private val lynx get() = ServiceManager.get().getService(ILynxService::class.java)
    /**
     * Encoded once so it can be pasted straight into a schema's url parameter.
     */
    private val page = URLEncoder.encode("https://example.invalid/obj/demo/main.js", "UTF-8")
    private val events = ArrayList<String>()
    private val listener = object : LifecycleListener {
        override fun onShow() { events += "show" }
        override fun onHide() { events += "hide" }
        override fun onDismiss() { events += "dismiss" }
    }

    @Before
    fun hostApp() {
        val channels = tmp.newFolder("channels")
        File(channels, "demo").mkdirs()
        File(channels, "demo/main.js").writeText("tpl")
        val settings = JsonParser.parseString("""{"offline_prefix":["/obj"]}""").asJsonObject
        host = TestHost(RuntimeEnvironment.getApplication(), settings).install(channels)
        ServiceManager.get().registerService(ILynxService::class.java, LynxServiceImpl())
        ServiceManager.get().registerService(IBulletService::class.java, object : IBulletService {
            override val bulletCoreProvider: IBulletBase get() = NiuBulletBase.coreProvider
            override fun ensureInitialized(kitApi: Class<*>) { initialized += kitApi }
        })
    }

    /**
     * Builds a PanelConfig from the schema, shows the fragment, and idles the host so the page
     * load and its callbacks have run before the caller asserts.
     */
    private fun popup(schema: String): BulletPopupFragment =
        BulletPopupFragment.createPopup(host.activity, PanelConfig.fromSchema(schema), { events += "id:$it" }, listener).also {
            it.show(host.activity.supportFragmentManager, "popup")
            host.idle()
        }

    @Test
    fun initLynxEnvRegistersTheConfigAndStartsTheCoreWithTheLynxKit() {
        lynx.initLynxEnv(host.app)
        // Starting the environment registers BulletConfigService as the BDLynx config service and
        // asks for the Lynx kit exactly once.
        assertTrue(BdpManager.getInst().getService(BDLynxConfigService::class.java) is BulletConfigService)
        assertEquals(listOf(ILynxKitApi::class.java), initialized)
        // With no IBulletService the core start is skipped without error.
        @Suppress("UNCHECKED_CAST")
        (ServiceManager::class.java.getDeclaredField("services").apply { isAccessible = true }
            .get(ServiceManager.get()) as MutableMap<Class<*>, Any>).remove(IBulletService::class.java)
        lynx.initLynxEnv(host.app)
        assertEquals(1, initialized.size)
    }

    @Test
    fun openSchemaOpensAPopupPanelThatTrackContainerIdFinds() {
        // Only the popup schema names count as Lynx schemas; a page schema and null give false.
        assertTrue(lynx.isLynxSchema("lynx_popup") && lynx.isLynxSchema("webview_popup"))
        assertFalse(lynx.isLynxSchema("lynx_page") || lynx.isLynxSchema(null))

        assertTrue(lynx.openSchema(host.activity, "sslocal://niu2021/lynx_popup?url=$page"))
        host.idle()
        // single() fails if the schema opened no panel or more than one.
        val panel = host.activity.supportFragmentManager.fragments.filterIsInstance<NiuBulletDialogFragment>().single()
        assertEquals(listOf("onShow"), host.dialogEvents)
        assertTrue(findView(panel.dialog!!.window!!.decorView, LynxView::class.java)!!.templateUrl!!.contains("channel=demo&bundle=main.js"))
        val id = panel.containerID()
        // The lookup returns the same fragment instance while it is shown, and null for an unknown
        // id or once it is dismissed.
        assertSame(panel, lynx.trackContainerId(id))
        assertNull(lynx.trackContainerId("no-such-container"))
        panel.dismiss()
        host.idle()
        assertNull(lynx.trackContainerId(id))
    }

    @Test
    fun warmClassWarmsTheElementClasses() {
        val service = ServiceManager.get().getService(INiuBulletService::class.java)
        // Cleared first so the list holds only what warmClass adds, in its order: image, swiper,
        // lottie.
        LynxClassWarmerRegistry.warmers.clear()
        service.warmClass()
        assertEquals(listOf(UIImageClassWarmer::class.java, SwiperClassWarmer::class.java, BytedLottieClassWarmer::class.java),
            LynxClassWarmerRegistry.warmers.map { (it as x69_a.BehaviorWarmer).warmer.javaClass })
        assertTrue(service.isBulletPluginAvailable())
    }

    @Test
    fun createPopupShowsAPanelFromItsSchema() {
        val popup = popup("aweme://lynx_popup?url=$page&type=1&height=300")
        val id = popup.getContainerId()
        // The id callback runs before the panel reports show.
        assertEquals(listOf("id:$id", "show"), events)
        assertSame(popup, BulletPopupFragment.findByContainerId(id))
        val root = popup.dialog!!.window!!.decorView
        assertNotNull(findView(root, NiuBottomUpLayout::class.java))
        assertTrue(findView(root, LynxView::class.java)!!.templateUrl!!.contains("channel=demo&bundle=main.js"))
        popup.dismiss()
        host.idle()
        // Dismissing a shown popup ends its events with "hide", and its id no longer finds it.
        assertEquals("hide", events.last())
        assertNull(BulletPopupFragment.findByContainerId(id))
    }

    @Test
    fun webSchemasOpenAWebViewOnTheirUrlAsAPageOrAPopup() {
        // Opening a web schema through the service starts a page; startedPage gives that activity
        // so its views can be searched.
        fun opened(schema: String) = NiuBulletServiceImpl().openSchema(host.activity, schema).let { host.startedPage()!!.window.decorView }
        fun loaded(root: View) = shadowOf(findView(root, WebView::class.java)!!).lastLoadedUrl
        val web = URLEncoder.encode("https://example.invalid/a.html", "UTF-8")
        // Both the sslocal form with a title and the aweme form load the decoded url and show no
        // error view.
        for (schema in listOf("sslocal://niu2021/webview?url=$web&title=Web", "aweme://webview?url=$web")) {
            val root = opened(schema)
            assertEquals("https://example.invalid/a.html", loaded(root))
            assertNull(findView(root, NiuErrorView::class.java))
        }
        // The popup form loads the same url inside the dialog instead of a page.
        val popup = popup("aweme://webview_popup?url=$web")
        assertEquals("https://example.invalid/a.html", loaded(popup.dialog!!.window!!.decorView))
        // An empty url converts to nothing to load.
        val empty = opened("sslocal://niu2021/webview?url=")
        assertNull(findView(empty, WebView::class.java))
        assertEquals(View.VISIBLE, findView(empty, NiuErrorView::class.java)!!.visibility)
    }

    @Test
    fun popupRules() {
        // A schema with no page fails to load: the caller gets an empty id and the popup closes.
        val failed = popup("aweme://lynx_popup?type=1")
        // Only the first two events are checked: an empty id, then dismiss.
        assertEquals(listOf("id:", "dismiss"), events.take(2))
        assertFalse(failed.isAdded)
        // Gesture close makes type 1 a bottom sheet; aspect_ratio sets the height from the width.
        val config = PanelConfig.fromSchema("aweme://lynx_popup?type=1&close_by_gesture=1&width=100&height=50&aspect_ratio=1.5")
        // Modes as these schemas show: none gives 0, type=1 with gesture closing gives 2, type=2
        // gives 3.
        assertEquals(2, config.mode)
        // Width is dp times density; height follows from width times aspect_ratio 1.5 and ignores
        // height=50; the 1 px delta allows for rounding.
        assertEquals(100 * host.app.resources.displayMetrics.density, config.width.toFloat(), 1f)
        assertEquals(config.width * 1.5f, config.height.toFloat(), 1f)
        assertEquals(3, PanelConfig.fromSchema("aweme://lynx_popup?type=2").mode)
        assertEquals(0, PanelConfig.fromSchema("aweme://lynx_popup").mode)
        // An accessibility dismiss, which comes with no arguments, closes a sheet that the mask closes.
        val sheet = popup("aweme://lynx_popup?url=$page&type=1&close_by_gesture=1&close_by_mask=1")
        val layout = findView(sheet.dialog!!.window!!.decorView, NiuBottomSheetLayout::class.java)!!
        // ACTION_DISMISS is sent with null arguments to the sheet view.
        layout.findViewById<View>(R.id.commerce_design_bottom_sheet).performAccessibilityAction(AccessibilityNodeInfo.ACTION_DISMISS, null)
        host.idle()
        assertFalse(sheet.isAdded)
    }

    @Test
    fun loadingViewShowsItselfAfterItsDelay() {
        // Added to the activity's content before time moves; it is still GONE at 400 ms and
        // VISIBLE after 600 ms, past its 500 ms delay.
        val view = LoadingView(host.activity).apply { delayShowMs = 500; visibility = View.GONE }
        host.activity.addContentView(view, ViewGroup.LayoutParams(100, 100))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, view.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, view.visibility)
    }

    @Test
    fun debugTagOpensTheResourceInfoOfThePopup() = host.withDebugTag {
        val popup = popup("aweme://lynx_popup?url=$page")
        // Reads the first TextView of the dialog shown most recently.
        fun shown() = findView(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java)!!.text.toString()
        findView(popup.dialog!!.window!!.decorView, DebugTagTextView::class.java)!!.performClick()
        // The info text names the channel "demo" with version 0 and the local_file uri the
        // template was loaded from.
        assertEquals("--- 资源信息 ---\nChannel demo 版本: 0\n来源: 本地文件/Gecko\n加载文件时使用的 Uri: local_file://relative/demo/main.js\n",
            shown())
        // The popup's container id is also its session id in the bullet core.
        val instance = (NiuBulletBase.coreProvider.provideBulletCore() as IBulletCore).getBySessionId(popup.getContainerId())!!
        // A uri whose surl points nowhere produces only the load-failed text.
        ResourceInfoDialog(host.activity, Uri.parse("lynxview://lynxview?surl=https%3A%2F%2Fh%2Fnothing%2Fhere.js"), instance).show()
        assertEquals("--- 资源信息 ---\n加载失败", shown())
        popup.dismiss()
        host.idle()
    }

    @Test
    fun loggerLogsUnderTheOnlineModuleOffTheLocalChannel() {
        // Cleared so the tag lookups below see only these three calls.
        ShadowLog.clear()
        NiuBulletLogger2.log("T", "hello")
        NiuBulletLogger2.log("T", "failed", IllegalStateException("x"))
        NiuBulletLogger2.logDebug("debug")
        val logs = ShadowLog.getLogsForTag("NiuBulletOnline_T")
        // Tags are "NiuBulletOnline_" plus the given tag; a plain log goes out at DEBUG, one with
        // a throwable at ERROR and keeps it, and logDebug uses the module name as its tag.
        assertEquals(listOf(Log.DEBUG to "hello", Log.ERROR to "failed"), logs.map { it.type to it.msg })
        assertTrue(logs[1].throwable is IllegalStateException)
        assertEquals("debug", ShadowLog.getLogsForTag("NiuBulletOnline_NiuBulletOnline").single().msg)
    }
}
