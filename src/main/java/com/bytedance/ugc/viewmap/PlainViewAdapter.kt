/*
 * Matches only views whose runtime class is exactly View, and gives each of them size zero.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import com.bytedance.ugc.viewmap.ViewSupport

internal object PlainViewAdapter : ViewSupport.ViewAdapter<View>() {
    override fun toView(view: View): View? {
        // This is true only when the runtime class is View itself, because no subclass is
        // assignable from View, so a TextView yields null.
        if (view::class.java.isAssignableFrom(View::class.java)) {
            return view
        }
        return null
    }

    override fun getSize(view: View): Int {
        return 0
    }
}
