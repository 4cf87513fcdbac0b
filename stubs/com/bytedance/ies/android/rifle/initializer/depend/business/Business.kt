// Stand-in for the rifle container's business hooks: a scroll listener for a named inner view and
// a provider of extra behaviours.
package com.bytedance.ies.android.rifle.initializer.depend.business

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

abstract class BaseLynxInnerViewScrollListener(val innerViewName: String) {
    open fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int, scaleX: Float, scaleY: Float) {}
    open fun onScrollStateChanged(state: Int) {}
    open fun onScrollStop() {}
    open fun onScrollStart() {}
    open fun onScrollCancel() {}
}

interface ILynxBehaviorProvider {
    fun createBehaviors(factory: ContextProviderFactory): List<*>?
}
