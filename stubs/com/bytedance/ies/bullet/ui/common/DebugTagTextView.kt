// Stand-in for the container framework's debug tag (a label a debuggable container shows).
package com.bytedance.ies.bullet.ui.common

import android.content.Context
import android.widget.TextView

class DebugTagTextView(context: Context) : TextView(context)
