/*
 * Adapts ViewStub placeholders with a fixed size of zero; toView returns null for any view that is
 * not a ViewStub.
 */
package com.bytedance.ugc.viewmap

import android.view.View
import android.view.ViewStub
import com.bytedance.ugc.viewmap.ViewSupport

internal object ViewStubAdapter : ViewSupport.ViewAdapter<ViewStub>() {
    override fun toView(view: View): ViewStub? {
        val viewStub: ViewStub? = view as? ViewStub
        return viewStub
    }

    override fun getSize(view: ViewStub): Int {
        return 0
    }
}
