// Stand-in for the x-element nested scroll view: a template engine UI element around NestedScrollView.
package com.bytedance.ies.xelement

import android.content.Context
import androidx.core.widget.NestedScrollView
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxNestedScrollView(context: LynxContext) : LynxUI<NestedScrollView>(context) {
    override fun createView(context: Context): NestedScrollView = NestedScrollView(context)
}
