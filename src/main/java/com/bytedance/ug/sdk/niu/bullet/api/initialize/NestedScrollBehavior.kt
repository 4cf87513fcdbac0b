/*
 * Binds the element name passed to Behavior to a nested scrolling container, building a new
 * LynxNestedScrollView for each createUI call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxNestedScrollView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class NestedScrollBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxNestedScrollView(context)
    }
}
