/*
 * Backs the element with a plain, empty Android View. The class keeps only the constructor's param
 * and a loader that can be set after construction.
 */
package com.bytedance.ies.xelement.bytedlottie

import android.content.Context
import android.view.View
import com.bytedance.ies.xelement.api.IXResourceLoader
import com.bytedance.ies.xelement.api.XResourceLoadInfo
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

/**
 * The Lottie element. [param] is the value its behavior passes, kept as given; animation resources
 * are loaded through the resource loader set on it.
 */
class LynxBytedLottieView(context: LynxContext, val param: String) : LynxUI<View>(context) {
    /**
     * Starts null, and setResourceLoader accepts null to clear it.
     */
    private var resourceLoader: IXResourceLoader<XResourceLoadInfo>? = null

    override fun createView(context: Context): View = View(context)

    fun setResourceLoader(loader: IXResourceLoader<XResourceLoadInfo>?) {
        resourceLoader = loader
    }
}
