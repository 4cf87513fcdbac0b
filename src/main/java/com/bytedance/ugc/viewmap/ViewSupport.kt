/*
 * Visitors take over a whole view. Each adapter pairs a type check, toView, with a sizing
 * function, getSize, and sizeOf joins the two so callers never need the concrete view type.
 */
package com.bytedance.ugc.viewmap

import android.graphics.drawable.Drawable
import android.view.View

/**
 * The visitor and adapter types of the view map, and the lists ViewMapper tries in order.
 */
object ViewSupport {
    /** Visitors that handle a view themselves; containers are checked before groups. */
    internal val visitors: List<ViewVisitor> = listOf(ContainerVisitor, ViewGroupVisitor)

    /** Adapters that give a leaf view's content size; at most one matches a view. */
    internal val adapters: List<ViewAdapter<out View>> = listOf(TextViewAdapter, ImageViewAdapter, ProgressBarAdapter, ViewStubAdapter, PlainViewAdapter)

    abstract class ViewVisitor {
        /**
         * Returns true when the view was handled here, so nothing else is tried for it.
         */
        abstract fun visit(mapInfo: MapInfo, view: View, offsetX: Int, offsetY: Int, left: Int, top: Int, right: Int, bottom: Int, visitor: ViewVisitor?): Boolean

        companion object {
            /**
             * The drawable's intrinsic area; 0 for no drawable or one without an intrinsic size.
             */
            fun getDrawableSize(drawable: Drawable?): Int {
                if (drawable == null) {
                    return 0
                }
                // Drawable sizes are -1 when there is no intrinsic size, and these are clamped to
                // 0: 48 by 32 gives 1536, but 48 by -1 gives 0 rather than -48.
                return Math.max(drawable.intrinsicWidth, 0) * Math.max(drawable.intrinsicHeight, 0)
            }

            /**
             * Views that are not visible are not mapped.
             */
            fun shouldSkip(view: View): Boolean {
                // Both INVISIBLE and GONE are skipped; ancestors' visibility is not checked here.
                return view.visibility != View.VISIBLE
            }
        }
    }

    abstract class ViewAdapter<T : View> {
        abstract fun getSize(view: T): Int

        /**
         * Contract: null means the view is not this adapter's kind.
         */
        abstract fun toView(view: View): T?

        /**
         * The content size when this adapter matches the view, else null.
         */
        fun sizeOf(view: View): Int? {
            // A null from toView returns here, so getSize only ever sees a matched view.
            val t: T = toView(view) ?: return null
            return getSize(t)
        }
    }
}
