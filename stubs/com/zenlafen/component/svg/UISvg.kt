// Stand-in for the template engine's SVG element: an ImageView with an optional outer resource loader.
package com.zenlafen.component.svg

import android.content.Context
import android.widget.ImageView
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

open class UISvg(context: LynxContext) : LynxUI<ImageView>(context) {
    private var outerResourceLoader: SvgResourceManager.ISvgOuterResourceLoader? = null

    override fun createView(context: Context): ImageView = ImageView(context)

    fun setOuterResourceLoader(loader: SvgResourceManager.ISvgOuterResourceLoader?) {
        outerResourceLoader = loader
    }

    fun getOuterResourceLoader(): SvgResourceManager.ISvgOuterResourceLoader? = outerResourceLoader
}
