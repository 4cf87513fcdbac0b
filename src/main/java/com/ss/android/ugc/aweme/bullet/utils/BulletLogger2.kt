/*
 * Logging contract with a plain call and an optional-throwable call.
 */
package com.ss.android.ugc.aweme.bullet.utils

interface BulletLogger2 {
    fun log(tag: String, msg: String)

    fun log(tag: String, msg: String, e: Throwable? = null)
}
