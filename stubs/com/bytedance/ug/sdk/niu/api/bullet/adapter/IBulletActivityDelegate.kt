// Stand-in for the SDK's page-activity lifecycle observer, provided by the host; every callback is a
// no-op unless overridden.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

interface IBulletActivityDelegate {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

    fun onStart(activity: Activity) {}

    fun onResume(activity: Activity) {}

    fun onPause(activity: Activity) {}

    fun onStop(activity: Activity) {}

    fun onDestroy(activity: Activity) {}

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration?) {}

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?) {}

    fun onSaveInstanceState(activity: Activity, outState: Bundle?) {}

    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}
}
