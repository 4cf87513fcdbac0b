// Stand-in for the template engine's filtered image element: an ImageView.
package com.zenlafen.tasm.ui.image

import android.content.Context
import android.widget.ImageView
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

open class UIFilterImage(context: LynxContext?) : LynxUI<ImageView>(context) {
    override fun createView(context: Context): ImageView = ImageView(context)
}
