// Stand-in for the x-element animation element: a template engine UI element around ImageView with its resource loader.
package com.bytedance.ies.xelement

import android.content.Context
import android.widget.ImageView
import com.bytedance.ies.xelement.api.IXResourceLoader
import com.bytedance.ies.xelement.api.XResourceLoadInfo
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxLottieView(context: LynxContext) : LynxUI<ImageView>(context) {
    var resourceLoader: IXResourceLoader<XResourceLoadInfo>? = null

    override fun createView(context: Context): ImageView = ImageView(context)
}
