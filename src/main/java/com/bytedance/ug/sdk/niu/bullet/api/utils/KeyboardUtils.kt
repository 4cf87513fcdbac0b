/*
 * Detects the soft keyboard's height from window layout changes and passes it to a one-method
 * listener.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.Window

object KeyboardUtils {

    interface OnSoftInputChangedListener {
        fun onSoftInputChanged(height: Int)
    }

    /**
     * Watches the window's visible frame on every layout of its decor view and reports the soft
     * input height whenever it changes (0 when hidden). The smallest gap below the visible frame
     * seen so far (e.g. a navigation bar) counts as no keyboard.
     */
    fun registerSoftInputChangedListener(window: Window, listener: OnSoftInputChangedListener) {
        val decorView = window.decorView
        // baseGap starts at -1 so the first layout sets the baseline, and that layout gives height
        // 0, which matches lastHeight and reports nothing.
        var baseGap = -1
        var lastHeight = 0
        decorView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect()
            decorView.getWindowVisibleDisplayFrame(frame)
            // Example: root height 2400 and visible bottom 2280 give gap 120 as the baseline; a
            // later visible bottom of 1500 gives gap 900 and reports 780.
            val gap = maxOf(0, decorView.rootView.height - frame.bottom)
            if (baseGap < 0 || gap < baseGap) {
                baseGap = gap
            }
            val height = gap - baseGap
            if (height != lastHeight) {
                lastHeight = height
                listener.onSoftInputChanged(height)
            }
        })
    }
}
