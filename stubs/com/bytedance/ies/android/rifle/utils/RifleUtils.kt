// Stand-in for the rifle container's utilities: logging, locale and screen size.
package com.bytedance.ies.android.rifle.utils

import android.content.Context
import android.util.Log
import java.util.Locale

object RifleLogger {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}

object RifleUtils {
    fun getCurrentLocale(context: Context): Locale = context.resources.configuration.locales[0]
}

object RifleViewUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
