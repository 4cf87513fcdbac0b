/*
 * Behavior that pairs a LynxTextUI view with a LynxTextShadowNode for layout. The shadow node
 * receives an adapter provider so that emoji in text go through NiuEmojiAdapter.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context
import com.bytedance.ies.xelement.text.text.LynxTextShadowNode
import com.bytedance.ies.xelement.text.text.LynxTextUI
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.shadow.ShadowNode
import com.zenlafen.tasm.behavior.ui.LynxUI

class TextBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxTextUI(context)
    }

    override fun createShadowNode(): ShadowNode {
        val textShadowNode = LynxTextShadowNode()
        // The provider builds a new NiuEmojiAdapter from whatever context it is given, so emoji
        // lookups reach the host's adapter.
        textShadowNode.setAdapterProvider { context: Context ->
            NiuEmojiAdapter(context)
        }
        return textShadowNode
    }
}
