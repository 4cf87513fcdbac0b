/*
 * Reads the app's display density and converts pixels to rounded dp.
 */
package com.ss.android.ugc.aweme.bullet.config

import com.bytedance.ies.ugc.appcontext.AppContextManager

fun getDensity(): Float {
    return AppContextManager.getApplicationContext().resources.displayMetrics.density
}

fun pxToDp(px: Int): Int {
    return (px/ getDensity() + 0.5f).toInt()
}
