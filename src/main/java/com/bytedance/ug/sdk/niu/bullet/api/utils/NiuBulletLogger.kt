/*
 * Three log levels to implement; the null throwable default of e serves only Kotlin callers.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

/**
 * Logging by module; e may be called without a throwable.
 */
interface NiuBulletLogger {
    fun d(module: String, msg: String)

    fun i(module: String, msg: String)

    fun e(module: String, msg: String, throwable: Throwable? = null)
}
