/*
 * Shows a dialog reporting where a Lynx page's resource was loaded from. onCreate installs a
 * lazily built vertical container, then populateContent adds one green text view and fills it from
 * a single StringBuilder. The lookup key is the uri's path, or else the path inside its "surl"
 * parameter. It is passed to NiuBulletDebugLeverage. The record's scheme picks a source label, and
 * local files also report the Gecko channel version. Bundles that are not Lynx get only a notice.
 */
package com.ss.android.ugc.aweme.bullet.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.ug.sdk.niu.bullet.api.debug.NiuBulletDebugLeverage
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.bytedance.ug.sdk.niu.bullet.api.ui.setPaddingBottom

class ResourceInfoDialog(
    context: Context, private val uri: Uri, private val kitInstance: IKitInstanceApi
) : Dialog(context) {
    /**
     * Each lazy is built on first access, so colour, padding and container are created only once
     * the dialog is shown.
     */
    private val textColor = lazy { ColorProvider.getColor() }
    private val paddingBottom = lazy { PaddingProvider(context).getPadding() }
    private val container = lazy { ContainerLayoutProvider(context).createContainer() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container must be created and attached here first, because populateContent adds its
        // text view to this same lazy instance.
        setContentView(container.value)
        populateContent()
    }

    private fun populateContent() {
        val view = createTextView()
        container.value.addView(view)
        buildString {
            append("--- 资源信息 ---\n")
            val paramsBundle = kitInstance.paramsBundle
            if (paramsBundle !is LynxKitParamsBundle) {
                // append returns the builder itself, so the text keeps the header line; the
                // labelled return skips the record lookup.
                view.text = append("目前只支持 Lynx 的资源信息展示").toString()
                return@buildString
            }
            val foundString = getUriString()
            val record = NiuBulletDebugLeverage.getResourceLoadRecord(foundString)
            if (record != null) {
                val sourceName: String = when (record.scheme) {
                    "http", "https" -> "网络"
                    "assets" -> "Assets"
                    "local_file" -> {
                        // The channel version line is appended inside this branch, so it appears
                        // above the source line.
                        val channelValue = paramsBundle.channel.value
                        if (channelValue != null) {
                            append("Channel $channelValue 版本: ${NiuGeckoHelper.getLatestChannelVersion(channelValue)}\n")
                        } else {
                            append("Channel 版本: 加载失败\n")
                        }
                        "本地文件/Gecko"
                    }
                    // A null scheme and any unlisted scheme both end up labelled as unknown.
                    null -> "未知"
                    else -> "未知"
                }
                append("来源: $sourceName\n")
                append("加载文件时使用的 Uri: $record\n")
            } else {
                // When no record is found for the key, the header is followed only by the failure
                // text.
                append("加载失败")
            }
            view.text = toString()
        }
    }

    // Falls back to the path of the "surl" query parameter when the uri itself has no path.
    private fun getUriString(): String? {
        val foundString = uri.path?.takeIf { it.isNotBlank() }
            ?: uri.getQueryParameter(KEY_SURL)?.let(Uri::parse)?.path
        return foundString
    }

    private fun createTextView(): TextView = TextView(context).apply {
        textSize = 16f
        setTextColor(textColor.value)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The qualifier is needed because inside apply, a bare paddingBottom would resolve to the
        // TextView's own property.
        setPaddingBottom(this@ResourceInfoDialog.paddingBottom.value)
    }

    private object ColorProvider {
        fun getColor(): Int = Color.GREEN
    }

    private class PaddingProvider(private val context: Context) {
        /**
         * Converts 5 dp to pixels and truncates the result toward zero.
         */
        fun getPadding(): Int = UIUtils.dip2Px(context, dip5.toFloat()).toInt()
    }

    private class ContainerLayoutProvider(private val context: Context) {
        fun createContainer(): LinearLayout = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            // All four sides get 10 dp of padding, and the container is at least 200 by 300 dp.
            val padding = UIUtils.dip2Px(context, dip10.toFloat()).toInt()
            setPadding(padding, padding, padding, padding)
            minimumWidth = UIUtils.dip2Px(context, dip200.toFloat()).toInt()
            minimumHeight = UIUtils.dip2Px(context, dip300.toFloat()).toInt()
        }
    }

    companion object {
        private const val dip5 = 5
        private const val dip10 = 10
        private const val dip200 = 200
        private const val dip300 = 300
        private const val KEY_SURL = "surl"
    }
}
