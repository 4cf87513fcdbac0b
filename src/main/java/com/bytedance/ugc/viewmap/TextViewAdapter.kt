/*
 * Adapts TextView views, sizing each one 0 or 1 by whether it shows text; any other view maps to
 * null.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import android.widget.TextView
import com.bytedance.ugc.viewmap.ViewSupport
import com.bytedance.ugc.glue.UGCTools

internal object TextViewAdapter : ViewSupport.ViewAdapter<TextView>() {
    override fun getSize(view: TextView): Int {
        // The result marks only whether text is present, not its length, so a one-letter label and
        // a long paragraph both give 1.
        return if (UGCTools.isEmpty(view.text?.toString())) {
            0
        } else {
            1
        }
    }

    override fun toView(view: View): TextView? {
        val textView: TextView? = view as? TextView
        return textView
    }
}
