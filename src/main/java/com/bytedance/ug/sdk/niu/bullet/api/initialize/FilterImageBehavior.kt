/*
 * Behavior registered under the given name that builds a UIFilterImage for each UI request,
 * passing the nullable context straight through.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.ui.image.UIFilterImage

class FilterImageBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext?): LynxUI<*> {
        return UIFilterImage(context)
    }
}
