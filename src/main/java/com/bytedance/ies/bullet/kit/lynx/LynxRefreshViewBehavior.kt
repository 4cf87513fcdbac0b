/*
 * Maps a pull-to-refresh container to the UI layer: each createUI call builds a new
 * LynxPullRefreshView for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.LynxPullRefreshView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxRefreshViewBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxPullRefreshView(context)
    }
}
