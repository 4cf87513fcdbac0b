// Stand-in for the x-element text element: a template engine UI element around TextView.
package com.bytedance.ies.xelement.text.text

import android.content.Context
import android.widget.TextView
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxTextUI(context: LynxContext) : LynxUI<TextView>(context) {
    override fun createView(context: Context): TextView = TextView(context)
}
