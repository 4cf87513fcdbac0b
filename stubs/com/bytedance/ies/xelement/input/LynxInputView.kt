// Stand-in for the x-element input field: a template engine UI element around EditText.
package com.bytedance.ies.xelement.input

import android.content.Context
import android.widget.EditText
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxInputView(context: LynxContext) : LynxUI<EditText>(context) {
    override fun createView(context: Context): EditText = EditText(context)
}
