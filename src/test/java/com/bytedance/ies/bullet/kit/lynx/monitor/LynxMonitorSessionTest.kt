/*
 * Verifies the events that LynxMonitorSession sends to the IReporter held in its factory. These
 * are the load milestones with their interval metrics, the final_trigger recorded on detach, the
 * filtering of first-load perf values, and the old-monitor switch in ISettings that gates all
 * reporting. Each session is built with a lynxview URI and begun at "p", which reports load_url
 * first.
 */
package com.bytedance.ies.bullet.kit.lynx.monitor

import android.net.Uri
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.monitor.IReporter
import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.ies.bullet.kit.lynx.RecordingReporter
import com.bytedance.ies.bullet.kit.lynx.oldMonitorOn
import com.bytedance.ug.sdk.niu.api.model.NiuMonitorModel
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuMonitorSettings
import example.TestHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LynxMonitorSessionTest {
    private val reporter = RecordingReporter()

    /**
     * settings defaults to oldMonitorOn; passing null or ISettings.Base() gives a session that
     * reports nothing.
     */
    private fun session(settings: ISettings? = oldMonitorOn) = LynxMonitorSession(Uri.parse("lynxview://lynxview"),
        ContextProviderFactory().apply {
            registerHolder(IReporter::class.java, reporter)
            registerHolder(ISettings::class.java, settings)
        }, "demo", "p").apply { begin("p") }

    /**
     * Clears the recorder so the single settled event is the detach event, then reads its
     * category.final_trigger.
     */
    private fun detachTrigger(s: LynxMonitorSession): String {
        reporter.clear()
        s.onViewDetachedFromWindow(null)
        return reporter.settled().single().getJSONObject("category").getString("final_trigger")
    }

    @Test
    fun loadEventsAreReportedWithTheirTimings() {
        val s = session()
        s.reportPageStart()
        s.reportStartLoad()
        // Sleeping 5 ms before page finish makes page_finish_interval and page_load_interval at
        // least 5.
        Thread.sleep(5)
        s.reportPageFinish()
        s.reportFirstDraw()
        val byTrigger = reporter.settled().associateBy { it.getString("trigger") }
        // on_load is reported after first_draw_time.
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
        // Attaching to the window counts as the latest milestone.
        s.onViewAttachedToWindow(null)
        assertEquals("on_view_attach", detachTrigger(s))

        // Perf keeps only the non-negative numbers; a null perf reports nothing.
        reporter.clear()
        s.reportPageFirstLoadPerf(null)
        // Of fp=12, bad=-1 and text="x", only fp remains in metrics; the null call adds no event.
        s.reportPageFirstLoadPerf(JSONObject().put("fp", 12).put("bad", -1).put("text", "x"))
        val perf = reporter.settled().single().getJSONObject("metrics")
        assertEquals(listOf("fp"), perf.keys().asSequence().toList())

        // Nothing is reported unless the old-monitor switch is on.
        reporter.clear()
        // Of the three sessions, only s, built with the switch on, reports; its page_update_time
        // is the one event.
        session(null).reportPageStart()
        session(ISettings.Base()).reportPageStart()
        s.reportPageUpdate()
        assertEquals(listOf("page_update_time"), reporter.settled().map { it.getString("trigger") })
    }

    @Test
    fun niuSwitchesFollowTheConnectorsModel() {
        // With NiuMonitorSettings the switch follows the host's monitorModel, read live: a default
        // model blocks reporting, and setting enableOldReport later lets the same session report.
        val host = TestHost(RuntimeEnvironment.getApplication()).install()
        host.monitorModel = NiuMonitorModel()
        val s = session(NiuMonitorSettings())
        s.reportPageStart()
        assertTrue(reporter.settled().isEmpty())
        host.monitorModel!!.lynxMonitorConfig.enableOldReport = true
        s.reportPageStart()
        assertEquals(listOf("page_start_time"), reporter.settled().map { it.getString("trigger") })
    }
}
