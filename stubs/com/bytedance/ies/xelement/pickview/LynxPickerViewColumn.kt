// Stand-in for the x-element picker column: a template engine UI element around FrameLayout with its label source.
package com.bytedance.ies.xelement.pickview

import android.content.Context
import android.widget.FrameLayout
import com.bytedance.ies.xelement.localize.LocalizeAdapter
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxPickerViewColumn(context: LynxContext, val localizeAdapter: LocalizeAdapter) : LynxUI<FrameLayout>(context) {
    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
