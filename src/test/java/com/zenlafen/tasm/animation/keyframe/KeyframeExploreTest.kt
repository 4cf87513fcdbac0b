package com.zenlafen.tasm.animation.keyframe

import android.content.Context
import android.os.Looper
import android.view.View
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KeyframeExploreTest {
    class UI(c: LynxContext) : LynxUI<View>(c) { override fun createView(context: Context) = View(context) }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun explore() {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val ctx = LynxContext(RuntimeEnvironment.getApplication())
        ctx.setKeyframes("fade", mapOf("0%" to ReadableMap(mapOf("opacity" to "0")), "100%" to ReadableMap(mapOf("opacity" to "1", "transform" to "translateX(100px)"))))
        val ui = UI(ctx).apply { events = mapOf("animationstart" to "s", "animationiteration" to "i", "animationend" to "e") }
        val ended = ArrayList<String?>()
        val l = KeyframeManager.LynxAnimationListener { ended += it }
        LynxAnimationBridge.addListener(l)
        val km = KeyframeManager(ui.view, ui)
        fun dump(t: String) = println("$t alpha=${ui.view.alpha} tx=${ui.view.translationX} events=${ctx.getEventEmitter().sentEvents.map { it.name }} ended=$ended running=${km.hasAnimationRunning()}")
        println("set=" + km.setAnimation("fade 1s linear 2 forwards"))
        km.applyAnimation()
        dump("t0")
        idle(500); dump("t500")
        idle(600); dump("t1100")
        idle(1000); dump("t2100")
        // play state
        println("set=" + km.setAnimation("fade 1s linear"))
        km.applyAnimation(); idle(300); dump("p300")
        km.setAnimationPlayState("paused"); km.applyAnimation(); idle(300); dump("paused+300")
        km.setAnimationPlayState("running"); km.applyAnimation(); idle(300); dump("resumed+300")
        idle(1000); dump("resumed+1300")
        // reverse
        km.setAnimation("fade 1s linear reverse"); km.applyAnimation(); idle(250); dump("rev250")
        idle(1000); dump("rev end")
        // backwards delay
        ui.view.alpha = 0.5f
        km.setAnimation("fade 1s linear 500ms 1 normal backwards"); km.applyAnimation(); idle(100); dump("bw100")
        idle(1500); dump("bw end")
        km.setAnimation("fade 1s linear 500ms 1 normal none"); km.applyAnimation(); idle(100); dump("none100")
        idle(1500); dump("none end")
        LynxAnimationBridge.removeListener(l)
    }
}
