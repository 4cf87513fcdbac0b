// Stand-in for the x-element text layout node, which takes its emoji source from a provider.
package com.bytedance.ies.xelement.text.text

import android.content.Context
import com.bytedance.ies.xelement.text.emoji.ILynxEmojiAdapter
import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxTextShadowNode : ShadowNode() {
    private var adapterProvider: ((Context) -> ILynxEmojiAdapter?)? = null

    fun setAdapterProvider(provider: (Context) -> ILynxEmojiAdapter?) {
        adapterProvider = provider
    }

    /** The emoji source the provider gives for [context], as the node asks for it when laying out. */
    fun getEmojiAdapter(context: Context): ILynxEmojiAdapter? = adapterProvider?.invoke(context)
}
