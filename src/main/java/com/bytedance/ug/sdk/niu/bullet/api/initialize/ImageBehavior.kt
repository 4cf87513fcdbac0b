/*
 * Supplies an image element in two forms: createUI returns a UIImage and createFlattenUI a
 * FlattenUIImage, each new for the given context; name and flatten flag pass unchanged to
 * Behavior.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.ui.image.FlattenUIImage
import com.zenlafen.tasm.ui.image.UIImage

class ImageBehavior(name: String, flatten: Boolean) : Behavior(name, flatten) {

    override fun createUI(context: LynxContext?): LynxUI<*> {
        return UIImage(context)
    }

    override fun createFlattenUI(context: LynxContext?): LynxFlattenUI {
        return FlattenUIImage(context)
    }

}
