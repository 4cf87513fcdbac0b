/*
 * Once a URI has loaded into a BDLynxView, looks up the business holder through the root
 * container's context provider factory and attaches its touch and scroll listeners to inner views
 * found by name in the view's lynxView. The scroll adapter passes AndroidScrollView callbacks on
 * to a BaseLynxInnerViewScrollListener and adds the Lynx view's current scale to each scroll
 * change. Any missing piece simply skips its step: a non-Lynx view, no factory, no holder, no
 * listener, or no view with that name.
 */
package com.bytedance.ies.android.rifle.container

import android.net.Uri
import android.view.View
import com.bytedance.ies.android.rifle.initializer.depend.business.BaseLynxInnerViewScrollListener
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.ui.common.container.IBulletRootContainer
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.zenlafen.tasm.behavior.ui.scroll.AndroidScrollView

class RifleRootContainerDelegateImpl(private val rootContainer: IBulletRootContainer) : IRifleRootContainerDelegate {

    override fun onLoadUriSuccess(view: View, uri: Uri, instance: IKitInstanceApi) {
        // Only a BDLynxView has the lynxView whose named inner views are searched, so other kit
        // views get no listeners.
        if (view !is BDLynxView) {
            return
        }
        // Without a provider factory there is no business holder to read listeners from.
        val providerFactory = rootContainer.provideContextProviderFactory(view.context) ?: return
        val businessHolder =
            providerFactory.getProvider(IRifleBusinessHolder::class.java)?.provideInstance()
        businessHolder?.lynxInnerViewTouchListener?.let {
            // setOnTouchListener replaces any touch listener the found view already had.
            view.lynxView.findViewByName<View>(it.innerViewName)
                ?.setOnTouchListener(it.touchListener)
        }

        businessHolder?.lynxInnerViewScrollListener?.let {
            view.lynxView.findViewByName<View>(it.innerViewName)
                ?.let { innerView ->
                    if (innerView is AndroidScrollView) {
                        innerView.setOnScrollListener(LynxInnerViewScrollAdapter(it, view))
                    }
                }
        }
    }

    /**
     * Keeps the outer view so each scroll change can report the scale that holds at that moment.
     */
    private class LynxInnerViewScrollAdapter(
        private val listener: BaseLynxInnerViewScrollListener,
        private val view: View
    ) : AndroidScrollView.OnScrollListener {

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            listener.onScrollChanged(
                l,
                t,
                oldl,
                oldt,
                (view as BDLynxView).lynxView.scaleX,
                view.lynxView.scaleY
            )
        }

        override fun onScrollStateChanged(state: Int) {
            listener.onScrollStateChanged(state)
        }

        override fun onScrollStop() {
            listener.onScrollStop()
        }

        override fun onScrollStart() {
            listener.onScrollStart()
        }

        override fun onScrollCancel() {
            listener.onScrollCancel()
        }
    }
}
