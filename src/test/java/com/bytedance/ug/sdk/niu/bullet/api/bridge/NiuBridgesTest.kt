package com.bytedance.ug.sdk.niu.bullet.api.bridge

import android.os.Looper
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.kit.lynx.LynxKitApi
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuAbsBulletContainerActivity
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.zenlafen.tasm.LynxView
import example.TestHost
import example.findView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The page bridges, called by name through the registration a page or panel container makes. */
@RunWith(RobolectricTestRunner::class)
class NiuBridgesTest {
    private val schema = "lynx_page?url=https%3A%2F%2Fexample.invalid%2Fobj%2Fdemo%2Fmain.js"
    private val host = TestHost(RuntimeEnvironment.getApplication(),
        JsonParser.parseString(File("src/test/resources/example/settings.json").readText()).asJsonObject)
        .install(File("src/test/resources/example/channels"))
    private val ok = mapOf("code" to 1, "msg" to "", "data" to emptyMap<String, Any?>())

    private fun call(name: String, params: Map<String, Any?> = emptyMap(), type: XBridgePlatformType = XBridgePlatformType.LYNX,
                     ctx: XContextProviderFactory? = XBridge.getContextProviderFactory("Niu")): Map<String, Any?>? {
        var result: Map<String, Any?>? = null
        assertTrue(XBridge.call(name, params, { result = it }, "Niu", type, ctx))
        host.idle()
        return result
    }

    private fun page(): NiuAbsBulletContainerActivity {
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/$schema")
        host.idle()
        return host.startedPage()!!
    }

    private fun panel(query: String = ""): NiuBulletDialogFragment {
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/${schema.replace("lynx_page", "lynx_popup")}$query")
        host.idle()
        return host.activity.supportFragmentManager.fragments.filterIsInstance<NiuBulletDialogFragment>().last()
    }

    private fun dismissed(f: NiuBulletDialogFragment) = f !in host.activity.supportFragmentManager.fragments

    @Test
    fun closeDismissesThePanelOfTheId() {
        val f = panel()
        assertEquals(ok, call("niu.close", mapOf("containerID" to f.containerID())))
        assertTrue(dismissed(f))
        assertEquals(listOf("onShow", "onDismiss"), host.dialogEvents)
    }

    @Test
    fun openHandsOwnSchemaToTheSdkAndOthersToTheHost() {
        val page = page()
        assertEquals(ok, call("niu.open", mapOf("schema" to "sslocal://niu2021/$schema")))
        assertEquals(NiuAbsBulletContainerActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        assertEquals(ok, call("niu.open", mapOf("schema" to "https://example.invalid/x")))
        assertEquals("https://example.invalid/x", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    fun popupReadyShowsTheSilentPanel() {
        val f = panel("&silent_load=2")
        val root = f.dialog!!.window!!.decorView
        assertNull(findView(root, LynxView::class.java))
        assertEquals(ok, call("niu.popupReady", mapOf("container_id" to f.containerID())))
        assertEquals(listOf("onShow"), host.dialogEvents)
        assertEquals("viewAppeared", findView(root, LynxView::class.java)!!.globalEvents.first().first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertFalse(dismissed(f))
    }

    @Test
    fun fromInsideAPanelCloseAndReplaceActOnIt() {
        val f = panel()
        assertEquals(ok, call("niu.close"))
        assertTrue(dismissed(f))
        val g = panel()
        assertEquals(ok, call("niu.open", mapOf("schema" to "https://example.invalid/x", "replace" to true)))
        assertTrue(dismissed(g))
    }

    @Test
    fun fromAPageCloseAndReplaceFinishIt() {
        var page = page()
        assertEquals(ok, call("niu.close"))
        assertTrue(page.isFinishing)
        page = page()
        val id = (NiuBulletBase.coreProvider.provideBulletCore().getByApiClass(LynxKitApi::class.java) as IKitInstanceApi).sessionInfo!!.id
        assertEquals(ok, call("niu.close", mapOf("containerID" to id), XBridgePlatformType.NONE))
        assertTrue(page.isFinishing)
        page = page()
        assertEquals(ok, call("niu.open", mapOf("schema" to "https://example.invalid/x", "replace" to true)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990))
        assertFalse(page.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue(page.isFinishing)
    }

    @Test
    fun failures() {
        val page = page()
        val none = XContextProviderFactory()
        assertEquals(mapOf("code" to -3, "msg" to "schema is empty"), call("niu.open", mapOf("schema" to "")))
        assertEquals(0, call("niu.open", mapOf("schema" to "https://example.invalid/x"), ctx = none)!!["code"])
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals(-3, call("niu.popupReady", ctx = none)!!["code"])
        assertEquals(mapOf("code" to 0, "msg" to "dialog is not existed"), call("niu.popupReady", mapOf("container_id" to "nope")))
        assertEquals(mapOf("code" to 0, "msg" to "the target activity doesn't exist"),
            call("niu.close", mapOf("containerID" to "nope"), XBridgePlatformType.NONE))
        assertFalse(page.isFinishing)
    }
}
