/*
 * Wraps one reflective platform call for activities.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

import android.app.Activity

object TranslucentThemeUtils {

    /**
     * Turns a translucent activity window opaque through the hidden
     * Activity.convertFromTranslucent; does nothing when that is not available.
     */
    fun convertActivityFromTranslucent(activity: Activity) {
        try {
            val method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
            method.isAccessible = true
            method.invoke(activity)
        } catch (t: Throwable) {
            // The Throwable catch covers a missing method, a refused access and anything the call
            // itself throws; each of these is only logged.
            BulletLogger.d("convertFromTranslucent failed: ${t.message}")
        }
    }
}
