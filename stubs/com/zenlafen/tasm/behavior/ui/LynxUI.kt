// Stand-in for the template engine's UI element: owns one Android view (made on first use by
// createView), its sign, bound event names, layout size, font size and background.
package com.zenlafen.tasm.behavior.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.utils.BackgroundManager
import java.util.concurrent.atomic.AtomicInteger

abstract class LynxUI<T : View>(context: LynxContext?) {
    val lynxContext: LynxContext? = context

    /** Identifies this UI in the events it sends. */
    var sign: Int = SIGNS.incrementAndGet()

    /** Event names the page listens to on this UI, each with its handler name. */
    var events: Map<String, String>? = null

    var width: Int = 0
    var height: Int = 0
    var fontSize: Float = UIBody.DEFAULT_FONT_SIZE

    val backgroundManager: BackgroundManager = BackgroundManager(this)

    var backgroundColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            backgroundManager.setBackgroundColor(value)
        }

    val view: T by lazy(LazyThreadSafetyMode.NONE) { createView(lynxContext!!) }

    protected abstract fun createView(context: Context): T

    open fun getKeyframes(name: String?): Map<String, ReadableMap>? = lynxContext?.getKeyframes(name)

    /** Called when a keyframe animation on this UI ends. */
    open fun onAnimationEnd(animationName: String?) {
    }

    private companion object {
        val SIGNS = AtomicInteger()
    }
}
