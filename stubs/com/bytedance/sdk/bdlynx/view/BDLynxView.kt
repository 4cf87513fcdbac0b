// Stand-in for the engine set-up's page view: a frame that holds one engine view.
package com.bytedance.sdk.bdlynx.view

import android.content.Context
import android.widget.FrameLayout
import com.zenlafen.tasm.LynxView

class BDLynxView(context: Context) : FrameLayout(context) {
    val lynxView = LynxView(context)

    init {
        addView(lynxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
