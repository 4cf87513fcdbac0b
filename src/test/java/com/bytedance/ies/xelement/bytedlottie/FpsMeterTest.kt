/*
 * Checks FpsMeter.avg against a clock that Robolectric's ShadowSystemClock advances, so frame
 * periods are exact.
 */
package com.bytedance.ies.xelement.bytedlottie

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The meter's package is instrumented, so its clock is Robolectric's. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.bytedance.ies.xelement.bytedlottie"])
class FpsMeterTest {

    /**
     * Each beat follows an advance of everyMs, so on a fresh window count beats give count-1
     * periods.
     */
    private fun FpsMeter.beats(count: Int, everyMs: Long) = repeat(count) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(everyMs))
        beat()
    }

    @Test
    fun avgGivesFramesPerSecondSinceTheLastReadAndResets() {
        val meter = FpsMeter()
        // The first beat after a read only records a timestamp: ten periods of 20 ms.
        meter.beats(11, 20)
        assertEquals(50f, meter.avg(), 0.01f)
        assertEquals(0f, meter.avg(), 0f)
        // A single beat after a read only sets the start, so avg is still 0.
        meter.beats(1, 20)
        assertEquals(0f, meter.avg(), 0f)
        // A shorter window after a longer one counts only its own five periods of 10 ms.
        meter.beats(6, 10)
        assertEquals(100f, meter.avg(), 0.01f)
        // A full buffer of 100 periods of 10 ms is folded into the mean, then 50 of 25 ms: 15 ms each.
        meter.beats(101, 10)
        meter.beats(50, 25)
        // The mean period is (100·10 + 50·25)/150 = 15 ms, about 66.67 fps.
        assertEquals(1000f / 15, meter.avg(), 0.01f)
    }
}
