// Stand-in for the host's emoji source as the SDK passes it to the plug-in, and its emoji entry.
package com.bytedance.ug.sdk.niu.api.bullet.depend

import android.content.Context
import android.graphics.drawable.Drawable

interface INiuEmojiAdapter {
    val allEmojiCount: Int

    val emojiResourceMd5: String?

    fun getRealDrawable(context: Context?, text: String?): Drawable?

    fun getTabIcon(context: Context?): Drawable?

    fun isValidEmojiText(text: String?): Boolean

    fun loadBaseEmoji(startIndex: Int, size: Int): List<NiuEmoji>?

    fun loadBaseEmojiAndEnsureSize(textList: MutableList<String>?, minSize: Int): List<NiuEmoji>?
}

class NiuEmoji(
    var iconId: Int = 0,
    var localFilePath: String? = null,
    var text: String? = null
)
