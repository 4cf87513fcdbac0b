/*
 * Maps its tag to a LynxScrollView built only from the context; nothing is cached between calls.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxScrollView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class ScrollViewBehavior(tag: String) : Behavior(tag) {
    /**
     * Each call builds a fresh LynxScrollView bound to the supplied context.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxScrollView(context)
    }
}
