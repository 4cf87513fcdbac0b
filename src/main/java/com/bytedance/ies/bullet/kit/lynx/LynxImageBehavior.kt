/*
 * Maps an image element to both a regular UI and a flattened UI. isLazy is passed on to Behavior
 * unchanged, and each call returns a new UIImage or FlattenUIImage.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.ui.image.FlattenUIImage
import com.zenlafen.tasm.ui.image.UIImage

class LynxImageBehavior(name: String, isLazy: Boolean) : Behavior(name, isLazy) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return UIImage(context)
    }

    override fun createFlattenUI(context: LynxContext): LynxFlattenUI {
        return FlattenUIImage(context);
    }
}
