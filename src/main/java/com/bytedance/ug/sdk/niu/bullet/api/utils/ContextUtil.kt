/*
 * Resolves the Activity behind a Context that may be wrapped.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtil {

    /**
     * Unwraps ContextWrappers until an Activity is found; null when there is none.
     */
    fun getActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) {
                return current
            }
            // A context that is neither an Activity nor a ContextWrapper, or a wrapper with no
            // base, ends the walk with null.
            current = (current as? ContextWrapper)?.baseContext ?: return null
        }
        return null
    }
}
