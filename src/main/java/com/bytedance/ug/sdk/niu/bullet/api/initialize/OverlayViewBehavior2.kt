/*
 * Behavior that, like OverlayViewBehavior, returns a new LynxOverlayViewProxy bound to the given
 * context each time a UI is created.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.overlay.LynxOverlayViewProxy
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class OverlayViewBehavior2(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxOverlayViewProxy(context)
    }
}
