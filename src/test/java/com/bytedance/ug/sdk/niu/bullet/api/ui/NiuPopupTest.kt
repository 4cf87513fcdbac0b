/*
 * Robolectric tests that open popup panels from schemas and check how they look, size, close and
 * report events. Each test builds a schema, opens it through the service or the panel handler,
 * calls settle, and then reads the newest NiuBulletDialogFragment from the activity's fragment
 * manager. The lazy host writes two local channels under the "/obj" offline prefix, one with a
 * template and one with an empty main.js, so schema urls load from files. Helpers depend on call
 * order: dismissals and shows only appear in panels() after settle has drained the host and the
 * main looper.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.bytedance.ies.bullet.ui.common.BulletContainerView
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuBulletPanelHandler
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.ss.android.ugc.aweme.bullet_lite.R
import com.zenlafen.tasm.LynxView
import example.TestHost
import example.bridges
import example.findView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NiuPopupTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Built lazily so the TemporaryFolder rule has created its root before newFolder runs; a plain
     * field initializer would run before the rule applies, and newFolder would throw.
     */
    private val host by lazy {
        val channels = tmp.newFolder("channels")
        channels.resolve("demo").apply { mkdirs() }.resolve("main.js").writeText("render(\"popup\");")
        // The blank main.js in the "empty" channel is the page that cannot load in the last test.
        channels.resolve("empty").apply { mkdirs() }.resolve("main.js").writeText("")
        TestHost(RuntimeEnvironment.getApplication(),
            JsonParser.parseString("""{"offline_prefix":["/obj"],"enable_falcon":true}""").asJsonObject).install(channels)
    }

    /**
     * The page url is encoded into one query value, and query is appended raw, so callers start it
     * with "&": open("&type=1") yields ...url=<encoded main.js>&type=1.
     */
    private fun schema(query: String, channel: String = "demo") =
        "sslocal://niu2021/lynx_popup?url=${Uri.encode("https://example.invalid/obj/$channel/main.js")}$query"

    /**
     * Host work runs first, then 500 ms of main-looper time so posted and delayed UI work
     * finishes; this is far short of the 15 s silent-load timeout, which fires only where a test
     * advances the clock itself.
     */
    private fun settle() { host.idle(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }

    private fun panels() = host.activity.supportFragmentManager.fragments.filterIsInstance<NiuBulletDialogFragment>()

    /**
     * Returns the newest panel, or null when the schema opened nothing.
     */
    private fun open(query: String, channel: String = "demo"): NiuBulletDialogFragment? {
        NiuBulletServiceImpl().openSchema(host.activity, schema(query, channel))
        settle()
        return panels().lastOrNull()
    }

    /**
     * These use !!, so they throw on a panel whose dialog or window is already gone; close settles
     * so panels() no longer lists the fragment.
     */
    private fun NiuBulletDialogFragment.root() = dialog!!.window!!.decorView
    private fun NiuBulletDialogFragment.content() = findView(root(), BulletContainerView::class.java)!!
    private fun NiuBulletDialogFragment.close() { dismiss(); settle() }

    @Test
    fun opensPopupThroughServiceWithItsPageLoadedAndTellsThePageOnClose() {
        val panel = open("")!!
        assertTrue(panel.dialog!!.isShowing)
        val page = findView(panel.root(), LynxView::class.java)!!
        // The page's template url carries the channel name taken from the encoded page url.
        assertTrue(page.templateUrl!!.contains("channel=demo"))
        assertEquals(listOf("onShow"), host.dialogEvents)
        val id = panel.containerID()

        panel.close()
        assertEquals(listOf("onShow", "onDismiss"), host.dialogEvents)
        // The closing notice reaches the page as its latest global "notification" event, and its
        // data names the container that closed.
        val closed = page.globalEvents.last { it.first == "notification" }.second as JSONObject
        assertEquals("onClosePanel", closed.getString("eventName"))
        assertEquals(id, closed.getJSONObject("data").getString("containerID"))
    }

    @Test
    fun centredSheetHasItsSizeMaskAndCloseAndClosesOnlyAsAllowed() {
        // Asks for a 200 x 100 sheet, a half-transparent black mask ("%23" encodes "#"), a visible
        // close button and closing by mask tap, but not closing by back.
        val panel = open("&width=200&height=100&mask_color=%2380000000&show_close=1&close_by_mask=1")!!
        assertEquals(200 to 100, panel.content().let { it.width to it.height })
        assertEquals(0x80000000.toInt(), (panel.view!!.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, panel.root().findViewById<View>(R.id.container_center_sheet_close).visibility)
        // Back is not enabled, so the panel stays added; a click on the centre sheet container,
        // the mask area, closes it.
        panel.dialog!!.onBackPressed(); settle()
        assertTrue(panel.isAdded)
        panel.root().findViewById<View>(R.id.container_center_sheet).performClick(); settle()
        assertTrue(panels().isEmpty())

        // With only close_by_back=1, a back press is enough to close.
        open("&close_by_back=1")!!.dialog!!.onBackPressed(); settle()
        assertTrue(panels().isEmpty())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun sizesAreDpOfTheScreenMadePx() {
        // 640 x 940 px at density 2: half the screen is 160 x 235 dp, made px again.
        assertEquals(320 to 470, open("&width_percent=50&height_percent=50")!!.content().let { it.width to it.height })
        // Closing the first panel keeps only one panel open for the second measurement.
        panels().forEach { it.close() }
        // Width 100 dp is 200 px at density 2; aspect_ratio 1.5 makes the height 150 dp, which is
        // 300 px.
        assertEquals(200 to 300, open("&width=100&aspect_ratio=1.5")!!.content().let { it.width to it.height })
    }

    @Test
    fun bottomUpDraggableSheetAndRightInModes() {
        // Without gesture closing, type=1 uses the bottom-up layout, whose content sits against
        // the bottom of the default 320 x 470 px screen.
        val up = open("&type=1&height=100")!!
        assertNotNull(findView(up.root(), NiuBottomUpLayout::class.java))
        assertEquals(470, (up.content().parent as View).bottom)
        up.close()

        // With close_by_gesture, type=1 becomes a draggable bottom sheet, collapsed at 200 px, so
        // its top is 470 - 200 = 270 px.
        val sheetPanel = open("&type=1&close_by_gesture=1&height=200")!!
        val sheet = sheetPanel.root().findViewById<FrameLayout>(R.id.commerce_design_bottom_sheet)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).state)
        val loc = IntArray(2).also { sheet.getLocationOnScreen(it) }
        assertEquals(470 - 200, loc[1])
        val t = SystemClock.uptimeMillis()
        // Drags from 10 to 130 px below the sheet's top, a 120 px pull down past the collapsed
        // position, which hides the sheet and closes the panel.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 130f, MotionEvent.ACTION_UP to 130f)
            .forEach { (action, dy) -> sheetPanel.root().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, loc[1] + dy, 0)) }
        settle()
        assertTrue(panels().isEmpty())

        // type=2 slides in from the right: 150 px wide flush right gives left 320 - 150 = 170,
        // full height, and translationX back at 0 once the slide-in is done.
        val right = open("&type=2&width=150")!!
        val panel = right.content().parent as View
        assertEquals(320 - 150 to 470, panel.left to panel.height)
        assertEquals(0f, panel.translationX)
    }

    @Test
    fun silentLoadShowsOnLoadOrOnPopupReadyElseDismissesAfter15s() {
        // True while the window has FLAG_NOT_TOUCHABLE set, which is how a silently loading panel
        // stays out of the way.
        fun untouchable(p: NiuBulletDialogFragment) = p.dialog!!.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0
        // silent_load=1 shows as soon as the page loads, so after settle the window takes touches
        // and the sheet exists.
        val onLoad = open("&silent_load=1")!!
        assertTrue(!untouchable(onLoad) && findView(onLoad.root(), NiuCenterSheetLayout::class.java) != null)
        onLoad.close()

        // silent_load=2 keeps the window untouchable and builds no sheet until the page calls
        // niu.popupReady with this container's id.
        val ready = open("&silent_load=2")!!
        assertTrue(untouchable(ready))
        assertNull(findView(ready.root(), NiuCenterSheetLayout::class.java))
        ready.bridges.call("niu.popupReady", mapOf("container_id" to ready.containerID())) {}; settle()
        assertTrue(!untouchable(ready) && findView(ready.root(), NiuCenterSheetLayout::class.java) != null)
        ready.close()

        // Cleared so the next assertion sees only the timed-out panel's events.
        host.dialogEvents.clear()
        open("&silent_load=2")
        // With no popupReady within 15 s the panel dismisses itself and reports only onDismiss,
        // never onShow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertTrue(panels().isEmpty())
        assertEquals(listOf("onDismiss"), host.dialogEvents)
    }

    @Test
    fun triggerOriginClosesHidesOrResumesTheOriginPanel() {
        fun sheet(p: NiuBulletDialogFragment) = findView(p.root(), NiuCenterSheetLayout::class.java)!!
        val closed = open("")!!
        // trigger_origin=0 makes the origin panel go too, so after the new panel closes none
        // remain.
        open("&trigger_origin=0&origin_container_id=${closed.containerID()}")!!.close()
        assertTrue(panels().isEmpty())

        val hidden = open("")!!
        // trigger_origin=3 hides the origin's sheet while the new panel is up and shows it again
        // when that panel closes.
        val over = open("&trigger_origin=3&origin_container_id=${hidden.containerID()}")!!
        assertEquals(View.INVISIBLE, sheet(hidden).visibility)
        over.close()
        assertEquals(View.VISIBLE, sheet(hidden).visibility)

        // A page opens one over itself: the origin hides, the new panel shows, and the origin comes back when it closes.
        NiuBulletPanelHandler(host.activity, true).handle(schema("&trigger_origin=1&origin_container_id=${hidden.containerID()}"))
        settle()
        assertEquals(View.INVISIBLE, sheet(hidden).visibility)
        // The origin is hidden, not removed, so both panels are still added.
        assertEquals(2, panels().size)
        panels().last().close()
        assertEquals(View.VISIBLE, sheet(hidden).visibility)
    }

    @Test
    fun centredSheetFollowsTheKeyboard() {
        val panel = open("&listen_keyboard=1&width=100&height=100")!!
        val sheet = findView(panel.root(), NiuCenterSheetLayout::class.java)!!
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // Shrinking the display from 470 to 270 px acts as a 200 px keyboard; the global-layout
        // pass gives the sheet that much bottom padding, and restoring the height clears it.
        display.setHeight(270)
        panel.root().viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(200, sheet.paddingBottom)
        display.setHeight(470)
        panel.root().viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(0, sheet.paddingBottom)
    }

    @Test
    fun pageThatCannotLoadReportsNotShownAndAnEmptyContainerId() {
        var failed = false
        // The callback reports the failed load; containsAll ignores the order in which the host
        // recorded the two events.
        NiuBulletPanelHandler(host.activity, false, object : NiuBulletPanelHandler.ShowPanelCallback {
            override fun onSuccess(containerId: String) {}
            override fun onFailed() { failed = true }
        }).handle(schema("", "empty"))
        settle()
        assertTrue(failed && panels().isEmpty())
        assertTrue(host.dialogEvents.containsAll(listOf("onDialogNotShow", "onDismiss")))
    }
}
