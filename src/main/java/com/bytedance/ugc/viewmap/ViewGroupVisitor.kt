/*
 * Handles ViewGroup nodes in the view-map walk. It records the group's clipped rect, weighted by
 * its background drawable size, in MapInfo, and then hands each overlapping child back to
 * ViewMapper.visit. Each child gets map coordinates from the group's origin, scroll and its own
 * translation, and a clip narrowed to the intersection with the group's clip. A true result marks
 * the view as handled, and non-groups return false.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import android.view.ViewGroup
import com.bytedance.ugc.viewmap.MapInfo
import com.bytedance.ugc.viewmap.ViewMapper
import com.bytedance.ugc.viewmap.ViewSupport

internal object ViewGroupVisitor : ViewSupport.ViewVisitor() {
    override fun visit(mapInfo: MapInfo, view: View, offsetX: Int, offsetY: Int, left: Int, top: Int, right: Int, bottom: Int, visitor: ViewSupport.ViewVisitor?): Boolean {
        if (view is ViewGroup) {
            // A skipped group still returns true, so neither its rect nor any child is recorded.
            if (ViewSupport.ViewVisitor.shouldSkip(view)) {
                return true
            }
            mapInfo.addRect(left, top, right, bottom, ViewSupport.ViewVisitor.getDrawableSize(view.background))
            val childCount: Int = view.childCount
            for (i in 0 until childCount) {
                val childAt: View? = view.getChildAt(i)
                if (childAt != null) {
                    // Child bounds in map coordinates, visited only where they overlap the visible rect
                    val l: Int = offsetX + childAt.left - view.scrollX + childAt.translationX.toInt()
                    val t: Int = offsetY + childAt.top - view.scrollY + childAt.translationY.toInt()
                    val r: Int = offsetX + childAt.right - view.scrollX + childAt.translationX.toInt()
                    val b: Int = offsetY + childAt.bottom - view.scrollY + childAt.translationY.toInt()
                    // With a parent clip of 0..100 horizontally, a child at l=80, r=140 is visited
                    // with the clip 80..100. The l<r and t<b tests drop zero-size children.
                    if (l < right && t < bottom && r > left && b > top && l < r && t < b) {
                        ViewMapper.visit(mapInfo, childAt, l, t, Math.max(left, l), Math.max(top, t), Math.min(right, r), Math.min(bottom, b), visitor)
                    }
                }
            }
            return true
        }
        return false
    }
}
