// Stand-in for the template engine's per-page context: an Android context wrapper with the page
// body, the event emitter and the page's keyframes.
package com.zenlafen.tasm.behavior

import android.content.Context
import android.content.ContextWrapper
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.ui.UIBody
import com.zenlafen.tasm.event.EventEmitter

open class LynxContext(base: Context) : ContextWrapper(base) {
    private val uiBody = UIBody(
        base.resources.displayMetrics.widthPixels,
        base.resources.displayMetrics.heightPixels
    )
    private val eventEmitter = EventEmitter()
    private val keyframes = HashMap<String, Map<String, ReadableMap>>()

    fun getUIBody(): UIBody = uiBody

    fun getEventEmitter(): EventEmitter = eventEmitter

    /** Keyframes by animation name; each maps a percentage key such as "50%" to its styles. */
    fun setKeyframes(name: String, frames: Map<String, ReadableMap>?) {
        if (frames == null) keyframes.remove(name) else keyframes[name] = frames
    }

    fun getKeyframes(name: String?): Map<String, ReadableMap>? = keyframes[name]
}
