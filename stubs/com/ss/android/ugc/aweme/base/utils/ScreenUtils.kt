// Stand-in for the app's screen helpers: screen size in px from the display metrics.
package com.ss.android.ugc.aweme.base.utils

import android.content.Context

object ScreenUtils {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
