// Stand-in for the container framework's status bar helpers.
package com.bytedance.ies.bullet.ui.common.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window

object StatusBarUtil {
    /** Dark = dark status bar icons (light status bar). */
    @Suppress("DEPRECATION")
    fun trySetStatusBar(activity: Activity?, window: Window?, dark: Boolean) {
        val decor = (window ?: activity?.window)?.decorView ?: return
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility =
            if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
