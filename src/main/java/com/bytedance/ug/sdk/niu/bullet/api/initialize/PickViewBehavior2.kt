/*
 * Holds nothing between calls; every createUI call builds a new LynxPickView from the context it
 * is handed.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.pickview.LynxPickView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class PickViewBehavior2(tag: String) : Behavior(tag) {
    /**
     * Same view as PickViewBehavior; the constructor tag alone tells the two registrations apart.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxPickView(context)
    }
}
