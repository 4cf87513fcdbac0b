// Stand-in for the host's emoji source as the SDK passes it to the plug-in, and its emoji entry.
// Every member defaults to "no emoji"; a host overrides what it has.
package com.bytedance.ug.sdk.niu.api.bullet.depend

import android.content.Context
import android.graphics.drawable.Drawable

interface INiuEmojiAdapter {
    val allEmojiCount: Int
        get() = 0

    val emojiResourceMd5: String?
        get() = null

    fun getRealDrawable(context: Context?, text: String?): Drawable? = null

    fun getTabIcon(context: Context?): Drawable? = null

    fun isValidEmojiText(text: String?): Boolean = false

    fun loadBaseEmoji(startIndex: Int, size: Int): List<NiuEmoji>? = null

    fun loadBaseEmojiAndEnsureSize(textList: MutableList<String>?, minSize: Int): List<NiuEmoji>? = null
}

class NiuEmoji(
    var iconId: Int = 0,
    var localFilePath: String? = null,
    var text: String? = null
)
