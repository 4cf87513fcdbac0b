/*
 * Adapts ProgressBar views. toView returns null for anything else, and getSize rates the progress
 * drawable, not the background, through ViewVisitor.getDrawableSize.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import android.widget.ProgressBar
import com.bytedance.ugc.viewmap.ViewSupport

internal object ProgressBarAdapter : ViewSupport.ViewAdapter<ProgressBar>() {
    override fun toView(view: View): ProgressBar? {
        val progressBar: ProgressBar? = view as? ProgressBar
        return progressBar
    }

    override fun getSize(view: ProgressBar): Int {
        return ViewSupport.ViewVisitor.getDrawableSize(view.progressDrawable)
    }
}
