// Stand-in for the x-element picker view: a template engine UI element around FrameLayout.
package com.bytedance.ies.xelement.pickview

import android.content.Context
import android.widget.FrameLayout
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxPickView(context: LynxContext) : LynxUI<FrameLayout>(context) {
    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
