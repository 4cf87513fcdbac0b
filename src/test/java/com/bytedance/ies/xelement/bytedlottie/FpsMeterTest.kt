package com.bytedance.ies.xelement.bytedlottie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FpsMeterTest {

    @Test
    fun avgGivesFramesPerSecondSinceTheLastReadAndResets() {
        val meter = FpsMeter()
        repeat(11) {
            Thread.sleep(20)
            meter.beat()
        }
        // Ten periods of at least 20 ms each: at most 50 frames per second.
        val fps = meter.avg()
        assertTrue("fps $fps", fps in 5f..50f)
        assertEquals(0f, meter.avg(), 0f)
        // The first beat after a read only records a timestamp.
        meter.beat()
        assertEquals(0f, meter.avg(), 0f)
    }
}
