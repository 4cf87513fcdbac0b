// Stand-in for the x-element multi-line input field: a template engine UI element around EditText.
package com.bytedance.ies.xelement.input

import android.content.Context
import android.widget.EditText
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxTextAreaView(context: LynxContext) : LynxUI<EditText>(context) {
    override fun createView(context: Context): EditText = EditText(context)
}
