/*
 * Builds the open and close animations and the navigation flag for a container activity from its
 * launch schema. convert parses the outer schema's url query as the inner URI. Slide-right
 * animations from the SDK connector are the default, or 0 when absent. animation=fadeIn swaps in
 * the fade animations from the UI depend, and hide_nav_bar=0 sets hideNavBar, while parse errors
 * are logged and leave the defaults in place.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.net.Uri
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger

class NiuActivityConfig(
    val schema: String = "",

    /**
     * 进入动画资源id
     */
    val animIn: Int = ANIMA_NULL,

    /**
     * 退出动画资源id
     */
    val animOut: Int = ANIMA_NULL, ) {

    companion object {

        private const val ANIM_TYPE_FADE_IN_OUT = "fadeIn"

        /**
         * 0 means no custom animation; the activity skips overridePendingTransition for it.
         */
        const val ANIMA_NULL = 0

        @JvmStatic
        fun convert(schema: String): NiuActivityConfig {
            val outUri = Uri.parse(schema)
            var animIn = NiuSDKApiManager.getInstance().bulletNiuConnector?.slideInRightAnim ?: 0
            var animOut = NiuSDKApiManager.getInstance().bulletNiuConnector?.slideOutRightAnim ?: 0
            var hideNavBar = false
            val innerUrl = getInnerUri(outUri)
            try {
                innerUrl?.run {
                    // 解析动画
                    when (this.getQueryParameter("animation")) {
                        ANIM_TYPE_FADE_IN_OUT -> {
                            animIn = NiuBulletEnv.getDepend()?.provideUiDepend()?.getAnimFadeIn() ?: 0
                            animOut = NiuBulletEnv.getDepend()?.provideUiDepend()?.getAnimFadeOut() ?: 0
                        }
                    }

                    // Only the literal "0" sets hideNavBar; an absent or any other value leaves it
                    // false.
                    hideNavBar = this.getQueryParameter("hide_nav_bar") == "0"
                }
            } catch (e: Exception) {
                BulletLogger.e("parse schema [${innerUrl}] failed  ${e.cause}")
            }
            return NiuActivityConfig(schema, animIn, animOut).also { config ->
                config.hideNavBar = hideNavBar
            }
        }

        private fun getInnerUri(source: Uri): Uri? {
            val checkNiuUri = source.getQueryParameter("url")?.let { Uri.parse(it) }
            return checkNiuUri
        }

    }

    /**
     * Set by convert after construction rather than through the constructor, so instances built
     * directly keep false.
     */
    var hideNavBar: Boolean = false
}
