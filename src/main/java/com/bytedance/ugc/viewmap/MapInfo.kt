/*
 * Result holder for ViewMapper: a flat list of rectangles, each with a content size.
 */
package com.bytedance.ugc.viewmap

/**
 * The coverage map of a view tree: the clipped rect of each mapped view, in map coordinates,
 * with the content size its adapter or visitor gives.
 */
class MapInfo {
    /**
     * Marks a view that holds its own content; mapping stops at it (see ContainerVisitor).
     */
    interface Container

    data class Item(val left: Int, val top: Int, val right: Int, val bottom: Int, val size: Int)

    /**
     * Items are appended in visit order; overlapping rects are not merged or removed.
     */
    val items: MutableList<Item> = ArrayList()

    fun addRect(left: Int, top: Int, right: Int, bottom: Int, size: Int) {
        items.add(Item(left, top, right, bottom, size))
    }
}
