// Stand-in for the x-element audio element: a template engine UI element holding its player settings.
package com.bytedance.ies.xelement

import android.content.Context
import android.widget.FrameLayout
import com.bytedance.ies.xelement.defaultimpl.player.impl.DefaultLynxAudioPlayerConfig
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxAudio(context: LynxContext) : LynxUI<FrameLayout>(context) {
    var virtualAid: String? = null
    var playerConfig: DefaultLynxAudioPlayerConfig? = null

    override fun createView(context: Context): FrameLayout = FrameLayout(context)
}
