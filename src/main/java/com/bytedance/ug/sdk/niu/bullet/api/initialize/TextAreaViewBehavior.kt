/*
 * Behavior registered under the given name that returns a new LynxTextAreaView bound to the given
 * context each time a UI is created.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.input.LynxTextAreaView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class TextAreaViewBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxTextAreaView(context)
    }
}
