// Stand-in for the x-element video element: a template engine UI element around FrameLayout with its resource loader.
package com.bytedance.ies.xelement

import android.content.Context
import android.widget.FrameLayout
import com.bytedance.ies.xelement.api.IXResourceLoader
import com.bytedance.ies.xelement.api.XResourceLoadInfo
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxVideoManagerLite(context: LynxContext?) : LynxUI<FrameLayout>(context) {
    var resourceLoader: IXResourceLoader<XResourceLoadInfo>? = null

    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
