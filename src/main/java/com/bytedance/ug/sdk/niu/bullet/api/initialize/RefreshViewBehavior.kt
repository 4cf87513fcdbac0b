/*
 * Maps its tag to a LynxPullRefreshView; the behavior keeps no state between createUI calls.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxPullRefreshView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class RefreshViewBehavior(tag: String) : Behavior(tag) {
    /**
     * Each call builds a fresh LynxPullRefreshView, so no instance is shared between elements.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxPullRefreshView(context)
    }
}
