package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.bytedance.ies.bullet.ui.common.container.IBulletActivityDelegate

/**
 * Keeps the left, top and right padding and replaces only the bottom.
 */
fun View.setPaddingBottom(bottom: Int) {
    this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, bottom)
}

/**
 * Adapts the SDK delegate to Bullet's interface. Each lifecycle callback is forwarded to the
 * receiver with its arguments unchanged.
 */
fun com.bytedance.ug.sdk.niu.api.bullet.adapter.IBulletActivityDelegate.convert(): IBulletActivityDelegate {
    return object : IBulletActivityDelegate {
        /**
         * Back-press interception is not forwarded to the wrapped delegate. The Bullet interface's
         * default decides it.
         */
        override fun shouldInterceptBackPressedEvent(activity: Activity): Boolean {
            return super.shouldInterceptBackPressedEvent(activity)
        }

        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            this@convert.onActivityResult(activity, requestCode, resultCode, data)
        }

        override fun onConfigurationChanged(activity: Activity, newConfig: Configuration?) {
            this@convert.onConfigurationChanged(activity, newConfig)
        }

        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
            this@convert.onCreate(activity, savedInstanceState)
        }

        override fun onDestroy(activity: Activity) {
            this@convert.onDestroy(activity)
        }

        override fun onPause(activity: Activity) {
            this@convert.onPause(activity)
        }

        override fun onRequestPermissionsResult(
            activity: Activity,
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            this@convert.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }

        override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?) {
            this@convert.onRestoreInstanceState(activity, savedInstanceState)
        }

        override fun onResume(activity: Activity) {
            this@convert.onResume(activity)
        }

        override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
            this@convert.onSaveInstanceState(activity, outState)
        }

        override fun onStart(activity: Activity) {
            this@convert.onStart(activity)
        }

        override fun onStop(activity: Activity) {
            this@convert.onStop(activity)
        }

        override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
            this@convert.onWindowFocusChanged(activity, hasFocus)
        }
    }
}
