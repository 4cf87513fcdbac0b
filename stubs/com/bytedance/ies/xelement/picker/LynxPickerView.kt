// Stand-in for the x-element picker: a template engine UI element around FrameLayout with its label source.
package com.bytedance.ies.xelement.picker

import android.content.Context
import android.widget.FrameLayout
import com.bytedance.ies.xelement.localize.LocalizeAdapter
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxPickerView(context: LynxContext, val localizeAdapter: LocalizeAdapter) : LynxUI<FrameLayout>(context) {
    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
