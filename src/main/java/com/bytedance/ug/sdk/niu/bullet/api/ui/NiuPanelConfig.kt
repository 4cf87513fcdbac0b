/*
 * Builds panel display settings from a schema URI's query parameters. The companion's convert
 * reads each parameter and resolves width and height in dp, choosing between explicit values,
 * screen percentages, an aspect ratio and the full screen. It then converts both to pixels with
 * dpToPx and constructs the config. Query codes are mapped onto the mode and status-bar values
 * declared in the companion.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.common.utility.UIUtils
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import org.json.JSONObject
import kotlin.math.ceil

/**
 * Holds one panel's settings. Every property except extraBundle is read-only after construction,
 * and convert stores width, height and touchLimit in pixels.
 */
class NiuPanelConfig(
    val mode: Int = DIALOG,
    val extras: JSONObject,
    val triggerOrigin: Int = TRIGGER_FINISH,
    val schema: String = "",
    val showClose: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val touchLimit: Int = 0,
    val maskColor: String,
    val closeByMask: Boolean = false,
    val closeByGesture: Boolean = false,
    val keyboardStyle: JSONObject? = null,
    val style: JSONObject? = null,
    val listenKeyboard: Boolean = false,
    val lastContainerID: String = "",
    val closeByBack: Boolean = false,
    val silentLoad: Int = 0,
    val statusFontDark: Boolean?,
    var extraBundle: Bundle? = null,
) {

    companion object {
        /**
         * Sentinel for an absent numeric query parameter; convert compares the parsed values
         * against it to pick fallbacks.
         */
        const val UNDEFINED = -1

        const val DIALOG = 0 // 对话框

        /**
         * These are the values stored in mode, not the raw type codes read from the schema; see
         * the mapping in convert.
         */
        const val RIGHT_IN = 3 // 右侧从右滑入
        const val BOTTOM_UP = 1 // 底部弹出

        // 底部弹出支持拖拽的模式
        const val BOTTOM_UP_DRAGGABLE = 2

        const val TRIGGER_FINISH = 0 // finish容器
        const val TRIGGER_RESUME = 1 // drop弹窗后回到上个容器
        const val TRIGGER_KEEP = 2 // drop弹窗后保持弹窗状态
        const val TRIGGER_HIDE = 3 // drop弹窗后隐藏弹窗，等待回到弹窗方 然后继续弹出弹窗

        const val MASK_TRANSPARENT = "#00000000"

        // 静默加载，默认值0
        const val SILENT_LOAD_DISABLE = 0

        const val SILENT_LOAD_TEMPLATE_READY = 1

        const val SILENT_LOAD_JSB_POPUP_READY = 2

        @JvmStatic
        fun convert(schema: String): NiuPanelConfig {
            val uri = Uri.parse(schema)

            // A value that is not an integer makes toInt throw NumberFormatException out of
            // convert, and the same holds for every numeric parameter parsed below.
            val panelType = uri.getQueryParameter("type")?.toInt() ?: DIALOG

            val triggerOrigin = uri.getQueryParameter("trigger_origin")?.toInt() ?: TRIGGER_FINISH

            // Flags are true only for the exact string 1, so a value such as true or a missing
            // parameter gives false.
            val showClose = uri.getQueryParameter("show_close") == "1"

            val maskColor = uri.getQueryParameter("mask_color") ?: MASK_TRANSPARENT

            val closeByMask = uri.getQueryParameter("close_by_mask") == "1"

            val closeByGesture = uri.getQueryParameter("close_by_gesture") == "1"

            val closeByBack = uri.getQueryParameter("close_by_back") == "1"

            val listenKeyboard = uri.getQueryParameter("listen_keyboard") == "1"

            val lastContainerID = uri.getQueryParameter("origin_container_id") ?: ""

            var finalWidth = uri.getQueryParameter("width")?.toInt() ?: UNDEFINED

            var finalHeight = uri.getQueryParameter("height")?.toInt() ?: UNDEFINED

            // 指定宽度为屏幕宽度的百分比 例如80（80%）
            val finalWidthPercent = uri.getQueryParameter("width_percent")?.toInt() ?: UNDEFINED

            // 指定高度为屏幕高度的百分比 取值同上
            val finalHeightPercent = uri.getQueryParameter("height_percent")?.toInt() ?: UNDEFINED

            // The Elvis fallback is an Int, so aspectRatio is typed Any, and the check below
            // relies on a Double never equalling the Int sentinel.
            val aspectRatio = uri.getQueryParameter("aspect_ratio")?.toDouble() ?: UNDEFINED

            // 触摸限制
            val touchLimit = uri.getQueryParameter("touch_limit")?.toInt() ?: 0

            val statusFontDark = uri.getQueryParameter("status_font_dark")?.toInt() ?: UNDEFINED

            var silentLoad =
                uri.getQueryParameter("silent_load")?.toInt() ?: SILENT_LOAD_DISABLE

            // Width precedence is explicit width, then width_percent of the screen width, then the
            // full screen width. With no width, width_percent=80 and a screen width of 400, the
            // width is 320.
            if (finalWidth == UNDEFINED) {
                if (finalWidthPercent != UNDEFINED) {
                    finalWidth = (NiuBulletEnv.getScreenWidth()!! * finalWidthPercent / 100.0).toInt()
                }
            }

            if (finalWidth == UNDEFINED) {
                finalWidth = NiuBulletEnv.getScreenWidth()!!
            }
            BulletLogger.d("panel finalWidth = $finalWidth")

            // 未解析到比例时为Int类型的UNDEFINED
            if (aspectRatio != UNDEFINED) {
                // An aspect ratio overrides height and height_percent entirely: ratio 0.5 with
                // width 320 gives height 160.
                finalHeight = ((aspectRatio as Double) * finalWidth).toInt()
            } else {
                if (finalHeight == UNDEFINED) {
                    if (finalHeightPercent != UNDEFINED) {
                        finalHeight =
                            (NiuBulletEnv.getScreenHeight()!! * finalHeightPercent / 100.0).toInt()
                    }
                }
            }

            // Still UNDEFINED only when no ratio, height or height_percent was given, so the panel
            // takes the full screen height.
            if (finalHeight == UNDEFINED) {
                finalHeight = NiuBulletEnv.getScreenHeight()!!
            }
            BulletLogger.d("panel finalHeight = $finalHeight")

            val extras = JSONObject()

            // Type 1 with close_by_gesture=1 yields BOTTOM_UP_DRAGGABLE, and type 2 yields
            // RIGHT_IN (3). Unknown codes, including 3, fall back to DIALOG.
            val panelMode = when (panelType) {
                DIALOG -> DIALOG
                1 -> if (closeByGesture) BOTTOM_UP_DRAGGABLE else BOTTOM_UP
                2 -> RIGHT_IN
                else -> DIALOG
            }

            return NiuPanelConfig(
                mode = panelMode,
                extras = extras,
                triggerOrigin = triggerOrigin,
                schema = schema,
                showClose = showClose,
                width = dpToPx(finalWidth),
                height = dpToPx(finalHeight),
                touchLimit = UIUtils.dip2Px(NiuBulletEnv.getApplication(), touchLimit.toFloat()).toInt(),
                maskColor = maskColor,
                closeByMask = closeByMask,
                closeByGesture = closeByGesture,
                keyboardStyle = JSONObject(),
                style = JSONObject(),
                listenKeyboard = listenKeyboard,
                lastContainerID = lastContainerID,
                closeByBack = closeByBack,
                silentLoad = silentLoad,
                statusFontDark = when (statusFontDark) {
                    0 -> false
                    1 -> true
                    else -> null
                }
            )
        }


        /**
         * Returns 0 without an application context. A fraction of a pixel rounds up: density 1.5
         * and 3 dp give ceil(4.5) = 5 px.
         */
        private fun dpToPx(dp: Int, context: Context? = NiuBulletEnv.getApplication()): Int {
            context ?: return 0
            return ceil(context.resources.displayMetrics.density * dp).toInt()
        }
    }

}
