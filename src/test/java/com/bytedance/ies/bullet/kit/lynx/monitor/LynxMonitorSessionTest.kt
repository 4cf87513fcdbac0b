package com.bytedance.ies.bullet.kit.lynx.monitor

import android.net.Uri
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.monitor.IReporter
import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.ies.bullet.kit.lynx.RecordingReporter
import com.bytedance.ies.bullet.kit.lynx.oldMonitorOn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LynxMonitorSessionTest {
    private val reporter = RecordingReporter()

    private fun session(settings: ISettings? = oldMonitorOn) = LynxMonitorSession(Uri.parse("lynxview://lynxview"),
        ContextProviderFactory().apply {
            registerHolder(IReporter::class.java, reporter)
            registerHolder(ISettings::class.java, settings)
        }, "demo", "p").apply { begin("p") }

    private fun detachTrigger(s: LynxMonitorSession): String {
        reporter.events.clear()
        s.onViewDetachedFromWindow(null)
        return reporter.waitFor("on_view_detach").last { it.getString("trigger") == "on_view_detach" }.getJSONObject("category").getString("final_trigger")
    }

    @Test
    fun loadEventsAreReportedWithTheirTimings() {
        val s = session()
        s.reportPageStart()
        s.reportStartLoad()
        Thread.sleep(5)
        s.reportPageFinish()
        s.reportFirstDraw()
        val byTrigger = reporter.waitFor("on_load").associateBy { it.getString("trigger") }
        assertEquals(listOf("load_url", "page_start_time", "start_load_time", "page_finish_time", "first_draw_time", "on_load"),
            reporter.events.map { it.getString("trigger") })
        assertTrue(byTrigger.getValue("page_finish_time").getJSONObject("metrics").getLong("page_finish_interval") >= 5)
        assertTrue(byTrigger.getValue("first_draw_time").getJSONObject("metrics").has("first_draw_interval"))
        assertTrue(byTrigger.getValue("on_load").getJSONObject("metrics").getLong("page_load_interval") >= 5)
        assertEquals("first_draw_time", detachTrigger(s))
    }

    @Test
    fun monitorRules() {
        // The detach event names the last milestone reached.
        val s = session()
        assertEquals("load_url", detachTrigger(s))
        s.reportPageStart()
        assertEquals("page_start_time", detachTrigger(s))
        s.onViewAttachedToWindow(null)
        assertEquals("on_view_attach", detachTrigger(s))

        // Perf keeps only the non-negative numbers; a null perf reports nothing.
        reporter.events.clear()
        s.reportPageFirstLoadPerf(null)
        s.reportPageFirstLoadPerf(JSONObject().put("fp", 12).put("bad", -1).put("text", "x"))
        val perf = reporter.waitFor("page_first_load_perf_time").single().getJSONObject("metrics")
        assertEquals(listOf("fp"), perf.keys().asSequence().toList())

        // Nothing is reported unless the old-monitor switch is on.
        reporter.events.clear()
        session(null).reportPageStart()
        session(ISettings.Base()).reportPageStart()
        s.reportPageUpdate()
        assertEquals(listOf("page_update_time"), reporter.waitFor("page_update_time").map { it.getString("trigger") })
    }
}
