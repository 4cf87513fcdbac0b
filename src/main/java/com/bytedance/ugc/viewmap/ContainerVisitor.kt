/*
 * Claims any view that implements MapInfo.Container by returning true, without adding a rect or
 * visiting its children.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import com.bytedance.ugc.viewmap.MapInfo
import com.bytedance.ugc.viewmap.ViewSupport

internal object ContainerVisitor : ViewSupport.ViewVisitor() {
    override fun visit(mapInfo: MapInfo, view: View, offsetX: Int, offsetY: Int, left: Int, top: Int, right: Int, bottom: Int, visitor: ViewSupport.ViewVisitor?): Boolean {
        return view is MapInfo.Container
    }
}
