/*
 * Tests KeyframeManager running a "fade" keyframe animation, defined on the LynxContext, on a
 * LynxUI backed by a plain View. Choreographer frames are paused and stepped 16 ms at a time, so
 * view values can be read at known times. Each start sets an animation shorthand and then calls
 * applyAnimation, the same set-then-apply order that delay and play-state changes follow. Events
 * are read from the context's emitter, and only names listed in ui.events are sent.
 */
package com.zenlafen.tasm.animation.keyframe

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.behavior.ui.utils.BackgroundDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KeyframeManagerTest {
    private class UI(context: LynxContext) : LynxUI<View>(context) {
        override fun createView(context: Context) = View(context)
    }

    /**
     * Only the 100% frame sets transform and colour, so halfway through the view sits at
     * midpoints: alpha 0.5, translateX 50, rotation 45.
     */
    private val ctx = LynxContext(RuntimeEnvironment.getApplication()).apply {
        setKeyframes("fade", mapOf(
            "0%" to ReadableMap(mapOf("opacity" to "0")),
            "100%" to ReadableMap(mapOf("opacity" to "1", "transform" to "translateX(100px) rotate(90deg) scale(2)",
                "background-color" to "#0000ff"))))
    }
    private val ui = UI(ctx)
    private val manager = KeyframeManager(ui.view, ui)

    @Before
    fun frameClock() {
        // With the choreographer paused, frames run only when a test advances the main looper.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    /** Frame by frame: one idleFor moves the clock at once and so runs a single frame. */
    private fun run(ms: Long) = repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    private fun start(animation: String) {
        assertTrue(manager.setAnimation(animation))
        manager.applyAnimation()
    }

    private fun events() = ctx.getEventEmitter().sentEvents.map { it.name }

    @Test
    fun animationRunsThroughItsEvents() {
        ui.events = mapOf("animationstart" to "s", "animationiteration" to "i", "animationend" to "e")
        val ended = ArrayList<String?>()
        // Called with the animation's name when it ends; the bridge is shared, so the finally
        // block removes it.
        val listener = KeyframeManager.LynxAnimationListener { ended += it }
        LynxAnimationBridge.addListener(listener)
        try {
            // Two 1 s iterations: the iteration event comes after the first second, the end event
            // just after 2 s, here at 2100 ms.
            start("fade 1s linear 2 forwards")
            run(500)
            assertEquals(0.5f, ui.view.alpha, 0.05f)
            assertEquals(50f, ui.view.translationX, 5f)
            assertEquals(45f, ui.view.rotation, 5f)
            assertEquals(listOf("animationstart"), events())
            run(1000)
            assertEquals(listOf("animationstart", "animationiteration"), events())
            run(600)
            assertEquals(listOf("animationstart", "animationiteration", "animationend"), events())
            assertEquals(listOf("fade"), ended)
            assertFalse(manager.hasAnimationRunning())
            // Forwards fill keeps the last keyframe.
            assertEquals(1f, ui.view.alpha, 0f)
            assertEquals(100f, ui.view.translationX, 0f)
            assertEquals(90f, ui.view.rotation, 0f)
            assertEquals(2f, ui.view.scaleX, 0f)
            assertEquals(Color.BLUE, (ui.view.background as ColorDrawable).color)
        } finally {
            LynxAnimationBridge.removeListener(listener)
        }
    }

    @Test
    fun directionsMirrorTheKeyframes() {
        // Reverse starts from the last frame: about 240 ms in, alpha is near 0.75.
        start("fade 1s linear reverse")
        run(250)
        assertEquals(0.75f, ui.view.alpha, 0.05f)
        // Alternate runs the second iteration backwards: 250 ms into it, alpha is back near 0.75.
        start("fade 1s linear 2 alternate")
        run(1250)
        assertEquals(0.75f, ui.view.alpha, 0.05f)
    }

    @Test
    fun fillModesAndIterations() {
        ui.view.alpha = 0.5f
        ui.events = mapOf("animationend" to "e")
        // Three 100 ms iterations last 300 ms: running at 240 ms, finished by 384 ms.
        start("fade 100ms linear 3")
        run(250)
        assertTrue(manager.hasAnimationRunning())
        run(150)
        // Without forwards fill the view returns to its own values; only the listened event is sent.
        assertFalse(manager.hasAnimationRunning())
        assertEquals(0.5f, ui.view.alpha, 0f)
        assertEquals(listOf("animationend"), events())
        // Backwards fill shows the first keyframe during the delay; without it the view keeps its value.
        start("fade 1s linear 500ms backwards")
        run(100)
        assertEquals(0f, ui.view.alpha, 0f)
        start("fade 1s linear 500ms")
        run(100)
        assertEquals(0.5f, ui.view.alpha, 0f)
        // A delay set back to 0 starts the animation at once.
        manager.setAnimationDelay("0")
        manager.applyAnimation()
        run(200)
        assertEquals(0.2f, ui.view.alpha, 0.05f)
    }

    @Test
    fun pausedHoldsTheValueAndRunningResumes() {
        start("fade 1s linear")
        run(300)
        val paused = ui.view.alpha
        // Pausing freezes alpha at its 288 ms value; after resuming, another 288 ms raises it by
        // more than 0.2.
        manager.setAnimationPlayState("paused")
        manager.applyAnimation()
        run(300)
        assertEquals(paused, ui.view.alpha, 0f)
        manager.setAnimationPlayState("running")
        manager.applyAnimation()
        run(300)
        assertTrue(ui.view.alpha > paused + 0.2f)
    }

    @Test
    fun backgroundColourGoesToTheBackgroundDrawable() {
        // Giving the UI a background colour makes the view's background a BackgroundDrawable; the
        // animation writes colour into it, and without forwards fill the drawable returns to red
        // and alpha to 1.
        ui.backgroundColor = Color.RED
        val drawable = ui.view.background as BackgroundDrawable
        start("fade 1s linear")
        run(500)
        assertNotEquals(Color.RED, drawable.color)
        run(600)
        assertEquals(Color.RED, drawable.color)
        assertEquals(1f, ui.view.alpha, 0f)
    }
}
