/*
 * Process-wide registry that passes each keyframe animation end to all listeners; @JvmStatic lets
 * Java call it without INSTANCE.
 */
package com.zenlafen.tasm.animation.keyframe

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells every registered listener when a keyframe animation ends, by animation name.
 */
object LynxAnimationBridge {
    /**
     * Copy-on-write, so a listener may add or remove listeners during onAnimationEnd, while that
     * pass uses the list as it was when it began.
     */
    private val listeners = CopyOnWriteArrayList<KeyframeManager.LynxAnimationListener>()

    @JvmStatic
    fun addListener(listener: KeyframeManager.LynxAnimationListener) {
        // Registering twice keeps a single entry.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: KeyframeManager.LynxAnimationListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun onAnimationEnd(animationName: String?) {
        listeners.forEach { it.onAnimationEnd(animationName) }
    }
}
