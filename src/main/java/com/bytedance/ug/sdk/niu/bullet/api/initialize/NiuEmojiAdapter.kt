/*
 * Adapts the host's emoji support to the text element. Every method fetches the host's XElement
 * dependency from NiuBulletEnv, asks it for an emoji adapter built from hostContext, and forwards
 * the call. Nothing is cached, so each call repeats that lookup. When the dependency or its
 * adapter is missing, each method returns a neutral value instead of failing. The two loading
 * methods copy the host's entries into new LynxBaseEmoji objects rather than returning them
 * directly.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context
import android.graphics.drawable.Drawable

import com.bytedance.ies.xelement.text.emoji.ILynxEmojiAdapter
import com.bytedance.ies.xelement.text.emoji.LynxBaseEmoji
import com.bytedance.ies.xelement.text.emoji.LynxEmoji
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv

// Forwards emoji lookups to the host's XElement emoji adapter and converts its emoji entries.
class NiuEmojiAdapter(private val hostContext: Context): ILynxEmojiAdapter {
    override fun getAllEmojiCount(): Int {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        // A missing dependency or adapter reports 0 emoji.
        return bulletDepend?.getLynxEmojiAdapter(hostContext)?.allEmojiCount ?: 0
    }

    override fun getEmojiResourceMd5(): String? {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        // Returns null when no host adapter is available.
        return bulletDepend?.getLynxEmojiAdapter(hostContext)?.emojiResourceMd5
    }

    override fun getRealDrawable(context: Context?, text: String?): Drawable? {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        // The adapter is obtained with hostContext, while the drawable is resolved with the
        // caller's context, which may be a different one.
        return bulletDepend?.getLynxEmojiAdapter(hostContext)?.getRealDrawable(context, text)
    }

    override fun getTabIcon(context: Context?): Drawable? {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        return bulletDepend?.getLynxEmojiAdapter(hostContext)?.getTabIcon(context)
    }

    override fun isValidEmojiText(text: String?): Boolean {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        // Comparing with true turns the null that a missing adapter produces into false.
        return bulletDepend?.getLynxEmojiAdapter(hostContext)?.isValidEmojiText(text) == true
    }

    override fun loadBaseEmoji(startIndex: Int, size: Int): MutableList<LynxBaseEmoji> {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        val adapter = bulletDepend?.getLynxEmojiAdapter(hostContext)
        val result = adapter?.loadBaseEmoji(startIndex, size)
        // A null or empty host result gives a new empty list, never null.
        if (result == null || result.isEmpty()) {
            return mutableListOf()
        }

        val resultList = mutableListOf<LynxBaseEmoji>()
        // Only iconId, localFilePath and text are copied, and detailLynxEmoji is a newly
        // constructed LynxEmoji rather than the source's detail. For example, 3 host entries give
        // 3 new objects.
        result.forEach {
            val resultEmoji = LynxBaseEmoji()
            resultEmoji.detailLynxEmoji = LynxEmoji()
            resultEmoji.iconId = it.iconId
            resultEmoji.localFilePath = it.localFilePath
            resultEmoji.text = it.text
            resultList.add(resultEmoji)
        }
        return resultList
    }

    override fun loadBaseEmojiAndEnsureSize(
        textList: MutableList<String>?,
        minSize: Int
    ): MutableList<LynxBaseEmoji> {
        val bulletDepend = NiuBulletEnv.getDepend()?.provideXElementDepend()
        val adapter = bulletDepend?.getLynxEmojiAdapter(hostContext)
        val result = adapter?.loadBaseEmojiAndEnsureSize(textList, minSize)
        // Uses the same fallback and copy as loadBaseEmoji, and meeting minSize is left entirely
        // to the host adapter.
        if (result == null || result.isEmpty()) {
            return mutableListOf()
        }

        val resultList = mutableListOf<LynxBaseEmoji>()
        result.forEach {
            val resultEmoji = LynxBaseEmoji()
            resultEmoji.detailLynxEmoji = LynxEmoji()
            resultEmoji.iconId = it.iconId
            resultEmoji.localFilePath = it.localFilePath
            resultEmoji.text = it.text
            resultList.add(resultEmoji)
        }
        return resultList
    }
}
