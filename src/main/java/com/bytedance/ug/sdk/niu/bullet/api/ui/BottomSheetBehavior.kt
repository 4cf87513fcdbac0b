/*
 * Positions the sheet by translationY rather than by layout: the parent lays the child out
 * normally, and offsetOf gives the translation for each state. onInterceptTouchEvent decides when
 * a downward drag starts and onTouchEvent follows and releases it. settleTo then animates to a
 * state, reporting through dispatchState to the optional callback.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.coordinatorlayout.widget.CoordinatorLayout

import java.lang.ref.WeakReference

/**
 * The sheet's own behaviour inside a CoordinatorLayout: collapsed it shows peekHeight of the
 * sheet from the bottom, hidden it sits below the parent. Dragging it down by more than a quarter
 * of what shows hides it (when hideable); a shorter drag settles it back. With a touch limit above
 * 0 a drag only starts within that many pixels from the sheet's top.
 */
class BottomSheetBehavior<V : View> : CoordinatorLayout.Behavior<V>() {

    /**
     * Receives slide offsets that run from 0 at collapsed to -1 at hidden.
     */
    abstract class BottomSheetCallback {
        abstract fun onStateChanged(bottomSheet: View, newState: Int)

        abstract fun onSlide(bottomSheet: View, slideOffset: Float)
    }

    companion object {
        const val STATE_DRAGGING = 1
        const val STATE_SETTLING = 2
        const val STATE_COLLAPSED = 4
        const val STATE_HIDDEN = 5

        private const val SETTLE_DURATION_MS = 200L

        /**
         * Returns the view's behaviour, installing one first when the view has another or none.
         */
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): BottomSheetBehavior<V> {
            // Throws IllegalArgumentException when the layout params are missing or are not
            // CoordinatorLayout's.
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            (params.behavior as? BottomSheetBehavior<V>)?.let { return it }
            return BottomSheetBehavior<V>().also { params.behavior = it }
        }
    }

    /**
     * Null until the first layout; while it is null, the state setter only records the state.
     */
    private var viewRef: WeakReference<V>? = null
    private var callback: BottomSheetCallback? = null
    private var touchLimit = 0
    /**
     * Stays at -1 until the first layout reads the scaled touch slop.
     */
    private var touchSlop = -1
    private var downY = 0f
    /**
     * tracking means the gesture began where a drag may start; dragging means the slop was passed
     * and this behavior owns the gesture.
     */
    private var tracking = false
    private var dragging = false

    var isHideable = false

    var peekHeight = 0
        set(value) {
            field = value
            // The new layout moves the sheet to its new collapsed offset, unless a drag or an
            // animation is running.
            viewRef?.get()?.requestLayout()
        }

    private var currentState = STATE_COLLAPSED

    /**
     * Setting it moves a laid-out sheet there and reports the new state when it arrives; before
     * the first layout it only records where the sheet starts.
     */
    var state: Int
        get() = currentState
        set(value) {
            if (value == STATE_HIDDEN && !isHideable) {
                return
            }
            val child = viewRef?.get()
            if (child == null) {
                currentState = value
            } else if (value != currentState) {
                settleTo(child, value)
            }
        }

    fun setBottomSheetCallback(callback: BottomSheetCallback?) {
        this.callback = callback
    }

    fun setTouchLimit(limit: Int) {
        touchLimit = limit
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        viewRef = WeakReference(child)
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.context).scaledTouchSlop
        }
        // Skipped while a drag or an animation drives translationY, so a layout pass in between
        // does not snap the sheet back.
        if (!dragging && currentState != STATE_SETTLING) {
            child.translationY = offsetOf(child, state).toFloat()
        }
        return true
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                val top = child.top + child.translationY
                // Measured from the visible top. With top 0, translationY 600 and a limit of 100,
                // a down must land at most 100 pixels below y 600.
                tracking = currentState == STATE_COLLAPSED &&
                        parent.isPointInChildBounds(child, ev.x.toInt(), ev.y.toInt()) &&
                        (touchLimit <= 0 || ev.y - top <= touchLimit)
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (tracking && !dragging && ev.y - downY > touchSlop) {
                    dragging = true
                    // Resetting downY measures the drag from where the slop was passed, so the
                    // sheet does not jump by the slop.
                    downY = ev.y
                    dispatchState(child, STATE_DRAGGING)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> tracking = false
        }
        return dragging
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        if (!dragging) {
            // Before a drag starts, touches on the sheet itself go through the same tracking.
            return onInterceptTouchEvent(parent, child, ev)
        }
        val collapsed = offsetOf(child, STATE_COLLAPSED)
        // Clamped between collapsed and hidden. With height 1000 and peekHeight 400, collapsed is
        // 600 and dragged runs from 0 to 400.
        val dragged = (ev.y - downY).coerceIn(0f, (offsetOf(child, STATE_HIDDEN) - collapsed).toFloat())
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                child.translationY = collapsed + dragged
                callback?.onSlide(child, slideOffset(child))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                tracking = false
                val shown = child.height - collapsed
                // In that case shown is 400, so a release more than 100 pixels down hides a
                // hideable sheet.
                val target = if (isHideable && dragged > shown / 4f) STATE_HIDDEN else STATE_COLLAPSED
                settleTo(child, target)
            }
        }
        return true
    }

    /**
     * Collapsed shows peekHeight (all of a sheet no taller than that); hidden is one sheet height
     * down.
     */
    private fun offsetOf(child: View, state: Int): Int {
        return if (state == STATE_HIDDEN) child.height else maxOf(0, child.height - peekHeight)
    }

    private fun slideOffset(child: View): Float {
        val collapsed = offsetOf(child, STATE_COLLAPSED)
        val range = offsetOf(child, STATE_HIDDEN) - collapsed
        // At translationY 800 in that example this gives -0.5; an empty range gives 0.
        return if (range <= 0) 0f else -(child.translationY - collapsed) / range
    }

    private fun settleTo(child: V, target: Int) {
        // Reporting settling first also stops onLayoutChild from resetting translationY
        // mid-animation.
        dispatchState(child, STATE_SETTLING)
        // A cancelled animation's end action does not run, so only the newest target is reported.
        child.animate().cancel()
        child.animate()
            .translationY(offsetOf(child, target).toFloat())
            .setDuration(SETTLE_DURATION_MS)
            .setUpdateListener { callback?.onSlide(child, slideOffset(child)) }
            .withEndAction { dispatchState(child, target) }
            .start()
    }

    private fun dispatchState(child: View, newState: Int) {
        if (currentState != newState) {
            currentState = newState
            callback?.onStateChanged(child, newState)
        }
    }
}
