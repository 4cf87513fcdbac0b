/*
 * Builds a MapInfo for a view tree. visit offers each view first to the caller's visitor and then
 * to ViewSupport's visitors, any of which can claim it. A view left unclaimed and visible is sized
 * by the first adapter that matches it.
 */
package com.bytedance.ugc.viewmap

import android.view.View

object ViewMapper {
    /**
     * Maps the view tree under [view], whose rect is (0, 0, width, height). A given [visitor] is
     * tried on every view before the built-in ones.
     */
    fun map(view: View, visitor: ViewSupport.ViewVisitor? = null): MapInfo {
        val mapInfo = MapInfo()
        // Origin and clip both start at (0, 0), so a 1080 by 1920 root gets the rect (0, 0, 1080,
        // 1920).
        visit(mapInfo, view, 0, 0, 0, 0, view.width, view.height, visitor)
        return mapInfo
    }

    /**
     * Maps one view: [offsetX]/[offsetY] are its unclipped origin, left..bottom its rect clipped
     * to its parents. Visitors go first; a visible leaf is recorded with its adapter's size.
     */
    fun visit(mapInfo: MapInfo, view: View, offsetX: Int, offsetY: Int, left: Int, top: Int, right: Int, bottom: Int, visitor: ViewSupport.ViewVisitor?) {
        if (visitor != null && visitor.visit(mapInfo, view, offsetX, offsetY, left, top, right, bottom, visitor)) {
            return
        }
        for (v in ViewSupport.visitors) {
            if (v.visit(mapInfo, view, offsetX, offsetY, left, top, right, bottom, visitor)) {
                return
            }
        }
        // Visibility is checked after the visitors, so a visitor can still claim an invisible
        // view.
        if (ViewSupport.ViewVisitor.shouldSkip(view)) {
            return
        }
        for (adapter in ViewSupport.adapters) {
            // A non-matching adapter gives null and the next one is tried; a view that no adapter
            // matches is left out of the map.
            val size: Int = adapter.sizeOf(view) ?: continue
            mapInfo.addRect(left, top, right, bottom, size)
            return
        }
    }
}
