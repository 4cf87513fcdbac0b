// Stand-in for the template engine's plain container element ("view").
package com.zenlafen.tasm.behavior.ui.view

import android.content.Context
import android.widget.FrameLayout
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

open class UIView(context: LynxContext) : LynxUI<FrameLayout>(context) {
    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
