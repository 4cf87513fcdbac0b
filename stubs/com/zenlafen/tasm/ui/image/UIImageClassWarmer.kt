// Stand-in for the template engine's image class warmer: loads the image element classes.
package com.zenlafen.tasm.ui.image

import com.zenlafen.tasm.BehaviorClassWarmer

class UIImageClassWarmer : BehaviorClassWarmer {
    override fun warmClass() {
        val loader = javaClass.classLoader
        Class.forName(UIImage::class.java.name, true, loader)
        Class.forName(FlattenUIImage::class.java.name, true, loader)
    }
}
