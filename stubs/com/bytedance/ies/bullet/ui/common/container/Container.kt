// Stand-in for the container framework's activity delegates: the delegate interface, the wrapper
// an activity forwards its lifecycle to, and the root container interface.
package com.bytedance.ies.bullet.ui.common.container

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

interface IBulletActivityDelegate {
    fun shouldInterceptBackPressedEvent(activity: Activity): Boolean = false
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration?)
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)
    fun onDestroy(activity: Activity)
    fun onPause(activity: Activity)
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?)
    fun onResume(activity: Activity)
    fun onSaveInstanceState(activity: Activity, outState: Bundle?)
    fun onStart(activity: Activity)
    fun onStop(activity: Activity)
    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean)
}

/** The delegates registered on an activity; the activity calls dispatch from each lifecycle callback. */
class BulletActivityWrapper(val activity: Activity?) {
    private val delegates = mutableListOf<IBulletActivityDelegate>()

    fun registerDelegate(delegate: IBulletActivityDelegate) {
        delegates += delegate
    }

    fun dispatch(block: (IBulletActivityDelegate) -> Unit) = delegates.toList().forEach(block)

    fun interceptBackPressed(): Boolean = activity != null && delegates.any { it.shouldInterceptBackPressedEvent(activity) }
}

interface IBulletRootContainer {
    fun provideContextProviderFactory(context: Context): ContextProviderFactory?
}
