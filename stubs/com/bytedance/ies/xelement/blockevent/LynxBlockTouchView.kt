// Stand-in for the x-element touch-blocking container: a template engine UI element around FrameLayout.
package com.bytedance.ies.xelement.blockevent

import android.content.Context
import android.widget.FrameLayout
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxBlockTouchView(context: LynxContext) : LynxUI<FrameLayout>(context) {
    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
