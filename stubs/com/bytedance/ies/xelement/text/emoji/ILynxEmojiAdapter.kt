// Stand-in for the x-element text emoji source that hosts implement.
package com.bytedance.ies.xelement.text.emoji

import android.content.Context
import android.graphics.drawable.Drawable

interface ILynxEmojiAdapter {
    fun getAllEmojiCount(): Int
    fun getEmojiResourceMd5(): String?
    fun getRealDrawable(context: Context?, text: String?): Drawable?
    fun getTabIcon(context: Context?): Drawable?
    fun isValidEmojiText(text: String?): Boolean
    fun loadBaseEmoji(startIndex: Int, size: Int): MutableList<LynxBaseEmoji>
    fun loadBaseEmojiAndEnsureSize(textList: MutableList<String>?, minSize: Int): MutableList<LynxBaseEmoji>
}
