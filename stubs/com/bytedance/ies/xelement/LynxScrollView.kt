// Stand-in for the x-element scroll view: a template engine UI element around ScrollView.
package com.bytedance.ies.xelement

import android.content.Context
import android.widget.ScrollView
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxScrollView(context: LynxContext) : LynxUI<ScrollView>(context) {
    override fun createView(context: Context): ScrollView = ScrollView(context)
}
