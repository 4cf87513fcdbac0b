/*
 * Adapts ImageView views. toView returns null for any other view, and getSize rates the image
 * drawable through ViewVisitor.getDrawableSize.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import android.widget.ImageView
import com.bytedance.ugc.viewmap.ViewSupport

internal object ImageViewAdapter : ViewSupport.ViewAdapter<ImageView>() {
    override fun getSize(view: ImageView): Int {
        return ViewSupport.ViewVisitor.getDrawableSize(view.drawable)
    }

    override fun toView(view: View): ImageView? {
        return view as? ImageView
    }
}
