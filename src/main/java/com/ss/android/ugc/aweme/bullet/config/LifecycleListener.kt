/*
 * Callbacks for being shown, hidden and dismissed; none of them takes arguments.
 */
package com.ss.android.ugc.aweme.bullet.config

interface LifecycleListener {

    fun onShow()

    fun onHide()

    fun onDismiss()
}
