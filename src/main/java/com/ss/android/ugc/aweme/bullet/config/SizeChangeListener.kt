/*
 * A callback that receives a visibility flag and a height in one notification.
 */
package com.ss.android.ugc.aweme.bullet.config

interface SizeChangeListener {
    fun onChanged(isVisible: Boolean, height: Int)
}
