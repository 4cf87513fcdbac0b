/*
 * Drives the page bridges of the SDK containers end to end under Robolectric. Each test opens a
 * full-screen page or a popup panel from a sslocal schema through NiuBulletServiceImpl. It then
 * calls bridges by name on the registry that container exposes, and checks both the returned map
 * and the effect on the activity, the fragments and the recorded dialog events. Success is
 * compared against a map with code 1; failures carry code 0 or -3 with a message. Where timing
 * matters, the main looper is advanced by hand.
 */
package com.bytedance.ug.sdk.niu.bullet.api.bridge

import android.os.Looper
import com.bytedance.ies.bullet.core.kit.bridge.IBridgeRegistry
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuAbsBulletContainerActivity
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.zenlafen.tasm.LynxView
import example.TestHost
import example.bridges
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
    /**
     * The loader schema with a percent-encoded template url; panel() swaps lynx_page for
     * lynx_popup to open a panel of the same template.
     */
    private val schema = "lynx_page?url=https%3A%2F%2Fexample.invalid%2Fobj%2Fdemo%2Fmain.js"
    private val host = TestHost(RuntimeEnvironment.getApplication(),
        JsonParser.parseString(File("src/test/resources/example/settings.json").readText()).asJsonObject)
        .install(File("src/test/resources/example/channels"))
    /**
     * The success answer every bridge gives here: code 1, an empty msg and an empty data map. It
     * is compared with equals, so any extra key fails the test.
     */
    private val ok = mapOf("code" to 1, "msg" to "", "data" to emptyMap<String, Any?>())

    /** Calls a bridge by name through [bridges], as the page of their container does. */
    private fun call(bridges: IBridgeRegistry, name: String, params: Map<String, Any?> = emptyMap()): Map<String, Any?>? {
        var result: Map<String, Any?>? = null
        // assertTrue makes an unknown bridge name fail at once. The callback may arrive later, so
        // the result is read only after host.idle().
        assertTrue(bridges.call(name, params) { result = it })
        host.idle()
        return result
    }

    /** Calls a bridge with a context that holds nothing. */
    private fun callWithoutContext(name: String, params: Map<String, Any?> = emptyMap()): Map<String, Any?>? {
        var result: Map<String, Any?>? = null
        // Goes through XBridge directly with an empty XContextProviderFactory, so the bridge finds
        // no container. No idle follows, so only an answer given during the call is returned.
        assertTrue(XBridge.call(name, params, { result = it }, "Niu", XBridgePlatformType.LYNX, XContextProviderFactory()))
        return result
    }

    private fun page(): NiuAbsBulletContainerActivity {
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/$schema")
        host.idle()
        // The !! fails the test if the schema did not start a page activity.
        return host.startedPage()!!
    }

    private fun panel(query: String = ""): NiuBulletDialogFragment {
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/${schema.replace("lynx_page", "lynx_popup")}$query")
        host.idle()
        // last() takes the newest panel, so after two panel() calls it returns the second one.
        return host.activity.supportFragmentManager.fragments.filterIsInstance<NiuBulletDialogFragment>().last()
    }

    /**
     * A panel counts as dismissed once its fragment has left the activity's fragment manager.
     */
    private fun dismissed(f: NiuBulletDialogFragment) = f !in host.activity.supportFragmentManager.fragments

    @Test
    fun closeDismissesThePanelOfTheId() {
        val f = panel()
        val page = page()
        // The page, not the panel, calls close with the panel's containerID. Close therefore finds
        // its target by id rather than by caller, and the calling page must stay open.
        assertEquals(ok, call(page.bridges, "niu.close", mapOf("containerID" to f.containerID())))
        assertTrue(dismissed(f))
        assertFalse(page.isFinishing)
        assertEquals(listOf("onShow", "onDismiss"), host.dialogEvents)
    }

    @Test
    fun openHandsOwnSchemaToTheSdkAndOthersToTheHost() {
        val page = page()
        assertEquals(ok, call(page.bridges, "niu.open", mapOf("schema" to "sslocal://niu2021/$schema")))
        // A schema in the SDK's own form starts another container activity, while the https URL
        // goes out as an intent carrying it as data.
        assertEquals(NiuAbsBulletContainerActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        assertEquals(ok, call(page.bridges, "niu.open", mapOf("schema" to "https://example.invalid/x")))
        assertEquals("https://example.invalid/x", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    fun eachBridgeActsOnTheContainerOfThePageThatCallsIt() {
        // With silent_load=2 the panel's content stays out of the dialog until popupReady, which
        // is why no LynxView is found before that call.
        val a = panel("&silent_load=2")
        val root = a.dialog!!.window!!.decorView
        val b = page()
        assertNull(findView(root, LynxView::class.java))
        assertEquals(ok, call(a.bridges, "niu.popupReady"))
        assertEquals(listOf("onShow"), host.dialogEvents)
        assertEquals("viewAppeared", findView(root, LynxView::class.java)!!.globalEvents.first().first)
        // Sixteen seconds of looper time pass without the ready panel being dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertFalse(dismissed(a))

        // Close with no containerID acts on its caller: panel a closes while page b stays, and
        // then b's own call finishes b.
        assertEquals(ok, call(a.bridges, "niu.close"))
        assertTrue(dismissed(a))
        assertFalse(b.isFinishing)
        assertEquals(ok, call(b.bridges, "niu.close"))
        assertTrue(b.isFinishing)
    }

    @Test
    fun replaceDismissesThePanelAtOnceAndFinishesThePageASecondLater() {
        val g = panel()
        // On a panel, replace dismisses it before the call returns.
        assertEquals(ok, call(g.bridges, "niu.open", mapOf("schema" to "https://example.invalid/x", "replace" to true)))
        assertTrue(dismissed(g))
        val page = page()
        assertEquals(ok, call(page.bridges, "niu.open", mapOf("schema" to "https://example.invalid/x", "replace" to true)))
        // 990 ms and then 20 more bracket the one-second delay: the page is not finishing at 990
        // ms but is by 1010 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990))
        assertFalse(page.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue(page.isFinishing)
    }

    @Test
    fun failures() {
        val page = page()
        // An empty schema is rejected with code -3 and a message, with no data key.
        assertEquals(mapOf("code" to -3, "msg" to "schema is empty"), call(page.bridges, "niu.open", mapOf("schema" to "")))
        // Without a context, open answers code 0 and starts nothing, as the next assert checks.
        assertEquals(0, callWithoutContext("niu.open", mapOf("schema" to "https://example.invalid/x"))!!["code"])
        assertNull(shadowOf(page).nextStartedActivity)
        // popupReady answers -3 without a context, but answers 0 with its message when called from
        // a page that has no dialog.
        assertEquals(-3, callWithoutContext("niu.popupReady")!!["code"])
        assertEquals(mapOf("code" to 0, "msg" to "dialog is not existed"), call(page.bridges, "niu.popupReady"))
        // An unregistered name makes call return false, so no callback is awaited.
        assertFalse(page.bridges.call("niu.nope", emptyMap()) {})
        assertFalse(page.isFinishing)
    }
}
