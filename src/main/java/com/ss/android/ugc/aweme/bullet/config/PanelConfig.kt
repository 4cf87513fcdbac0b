/*
 * Builds a half-screen panel's configuration from a schema URI's query parameters. fromSchema
 * reads flags, a mask color and sizes. It resolves width and height in dp from explicit values,
 * screen percentages or an aspect ratio, and maps type plus the gesture flag to a mode. It returns
 * a PanelConfig with sizes converted to pixels. pxToDp and the private dpToPx both use the
 * application context's display density, so that context must be available when fromSchema runs.
 */
package com.ss.android.ugc.aweme.bullet.config

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.common.utility.UIUtils
import com.bytedance.ies.ugc.appcontext.AppContextManager
import com.ss.android.ugc.aweme.base.utils.ScreenUtils
import com.ss.android.ugc.aweme.bullet.utils.NiuBulletLogger2
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * 半屏容器外观、特征、行为等信息
 */
class PanelConfig(val mode: Int = 0, val extras: JSONObject, val triggerOrigin: Int = 0, val schema: String = "",
                  val showClose: Boolean = false, val width: Int = 0, val height: Int = 0, val touchLimit: Int = 0,
                  val maskColor: String, val closeByMask: Boolean = false, private val closeByGesture: Boolean = false,
                  val keyboardStyle: JSONObject? = null, val style: JSONObject? = null, val listenKeyboard: Boolean = false,
                  val lastContainerID: String = "", val closeByBack: Boolean = false, val silentLoad: Int = 0,
                  val statusFontDark: Boolean?, var extraBundle: Bundle? = null) {
    companion object {
        @JvmStatic
        fun fromSchema(schema: String): PanelConfig {
            val uri: Uri = Uri.parse(schema)
            // A present but non-numeric value makes toInt throw NumberFormatException, which
            // fromSchema does not catch; the same holds for every numeric parameter below.
            val type = uri.getQueryParameter("type")?.toInt() ?: 0 //half screen type
            val triggerOrigin = uri.getQueryParameter("trigger_origin")?.toInt() ?: 0
            // Only the exact value "1" turns a flag on; a missing parameter or any other value
            // gives false.
            val showClose = uri.getQueryParameter("show_close") == "1"//whether show close button
            val maskColor = uri.getQueryParameter("mask_color") ?: "#00000000" //mask color
            val closeByMask = uri.getQueryParameter("close_by_mask") == "1"
            val closeByGesture = uri.getQueryParameter("close_by_gesture") == "1"
            val closeByBack = uri.getQueryParameter("close_by_back") == "1"
            val listenKeyboard = uri.getQueryParameter("listen_keyboard") == "1"
            val lastContainerID = uri.getQueryParameter("origin_container_id") ?: ""
            // -1 marks a size the schema left unset; explicit width and height are read as dp.
            var finalWidth = uri.getQueryParameter("width")?.toInt() ?: -1
            var finalHeight = uri.getQueryParameter("height")?.toInt() ?: -1
            val widthPercent = uri.getQueryParameter("width_percent")?.toInt() ?: -1
            val heightPercent = uri.getQueryParameter("height_percent")?.toInt() ?: -1
            val aspectRatio = uri.getQueryParameter("aspect_ratio")?.toDouble()
            val touchLimit = uri.getQueryParameter("touch_limit")?.toInt() ?: 0
            val statusFontDarkInt = uri.getQueryParameter("status_font_dark")?.toInt() ?: -1
            val silentLoad = uri.getQueryParameter("silent_load")?.toInt() ?: 0
            if (finalWidth == -1) {
                if (widthPercent != -1) {
                    // For example, width_percent=50 on a 1080 px wide screen at density 3 gives
                    // 360 dp, then 180 dp.
                    finalWidth = (widthPercent * pxToDp(ScreenUtils.getScreenWidth(AppContextManager.getApplicationContext())) / 100.0).toInt()
                }
            }
            // With neither width nor width_percent given, the panel takes the full screen width in
            // dp.
            if (finalWidth == -1) {
                finalWidth = pxToDp(ScreenUtils.getScreenWidth(AppContextManager.getApplicationContext()))
            }
            NiuBulletLogger2.logDebug("panel finalWidth = ${finalWidth}")

            // aspect_ratio wins even over an explicit height: ratio 1.5 with a 180 dp width gives
            // 270 dp.
            if (aspectRatio != null) {
                finalHeight = (aspectRatio * finalWidth).toInt()
            } else if (finalHeight == -1) {
                if (heightPercent != -1) {
                    finalHeight = (heightPercent * pxToDp(ScreenUtils.getScreenHeight(AppContextManager.getApplicationContext())) / 100.0).toInt()
                }
            }
            if (finalHeight == -1) {
                finalHeight = pxToDp(ScreenUtils.getScreenHeight(AppContextManager.getApplicationContext()))
            }
            NiuBulletLogger2.logDebug("panel finalHeight = ${finalHeight}")
            // type 1 gives mode 1, or 2 when close_by_gesture is on; type 2 gives mode 3; anything
            // else gives 0.
            val mode = when (type) {
                1 -> {
                    if (!closeByGesture) {
                        1
                    } else {
                        2 //支持手势关闭的面板
                    }
                }
                2 -> 3
                else -> 0
            }
            /**
             * 停靠态状态栏icon字体颜色
             * 0 ：浅色（false）
             * 1 ：深色（true）
             * 其他值：null
             */
            val statusFontDark: Boolean? = when (statusFontDarkInt) {
                0 -> false
                1 -> true
                else -> null
            }
            // Sizes are turned from dp into px here, and touch_limit is also read as dp and
            // converted; extras, keyboardStyle and style start as empty objects and extraBundle
            // stays null.
            return PanelConfig(mode = mode, extras = JSONObject(), triggerOrigin = triggerOrigin,
                    schema = schema, showClose = showClose, width = dpToPx(finalWidth), height = dpToPx(finalHeight),
                    touchLimit = UIUtils.dip2Px(AppContextManager.getApplicationContext(), touchLimit.toFloat()).toInt(),
                    maskColor = maskColor, closeByMask = closeByMask, closeByGesture = closeByGesture, keyboardStyle = JSONObject(),
                    style = JSONObject(), listenKeyboard = listenKeyboard, lastContainerID = lastContainerID,
                    closeByBack = closeByBack, statusFontDark = statusFontDark, silentLoad = silentLoad)
        }

        private fun dpToPx(dp: Int, context: Context? = AppContextManager.getApplicationContext()): Int {
            // Without a context every size converted here becomes 0.
            if (context == null) return 0
            val scale: Float = context.resources.displayMetrics.density
            // Rounds to the nearest pixel: 180 dp at density 3 gives 540 px.
            return (dp * scale).roundToInt()
        }
    }
}
