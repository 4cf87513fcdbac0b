// Stand-in for the template engine's scroll view: an Android ScrollView that reports scrolling to one listener.
package com.zenlafen.tasm.behavior.ui.scroll

import android.content.Context
import android.view.MotionEvent
import android.widget.ScrollView

open class AndroidScrollView(context: Context) : ScrollView(context) {
    private var listener: OnScrollListener? = null
    private var dragging = false

    fun setOnScrollListener(listener: OnScrollListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (!dragging) {
                dragging = true
                listener?.onScrollStart()
                listener?.onScrollStateChanged(SCROLL_STATE_DRAGGING)
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                dragging = false
                listener?.onScrollStateChanged(SCROLL_STATE_IDLE)
                listener?.onScrollStop()
            }
            MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                listener?.onScrollStateChanged(SCROLL_STATE_IDLE)
                listener?.onScrollCancel()
            }
        }
        return super.onTouchEvent(ev)
    }

    interface OnScrollListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrollStateChanged(state: Int)
        fun onScrollStop()
        fun onScrollStart()
        fun onScrollCancel()
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
    }
}
