/*
 * Every hook here is nullable, so a holder may leave any of them out. The touch hook pairs an
 * inner view's name with a listener, and that listener may itself be null.
 */
package com.bytedance.ies.android.rifle.container

import android.view.View
import com.bytedance.ies.android.rifle.initializer.depend.business.BaseLynxInnerViewScrollListener
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate

/**
 * The host's business hooks for a rifle page: its own client delegate and listeners for inner
 * views looked up by name.
 */
interface IRifleBusinessHolder {
    val outLynxClientDelegate: ILynxClientDelegate?

    val lynxInnerViewTouchListener: LynxInnerViewTouchListener?

    val lynxInnerViewScrollListener: BaseLynxInnerViewScrollListener?

    class LynxInnerViewTouchListener(val innerViewName: String, val touchListener: View.OnTouchListener?)
}
