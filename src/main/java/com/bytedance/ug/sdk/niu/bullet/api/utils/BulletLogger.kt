/*
 * Sends tagged log calls either to Android logcat or to NiuALog, choosing once from the debuggable
 * flag. The tag prefix and the backend are both lazy, so whatever the flag reads on first use
 * stays in force for the object's lifetime. Every tag is the prefix and the module name joined by
 * an underscore.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

import android.util.Log

import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.log.NiuALog

object BulletLogger : NiuBulletLogger {
    private val TAG by lazy {
        if (isDebuggable()) "NiuBullet" else "NiuBulletOnline"
    }

    private val logger: NiuBulletLogger by lazy {
        if (isDebuggable()) logcat else alog
    }

    private var alog: NiuBulletLogger = object : NiuBulletLogger {
        override fun d(module: String, msg: String) {
            NiuALog.d("${TAG}_${module}", msg)
        }

        override fun i(module: String, msg: String) {
            NiuALog.i("${TAG}_${module}", msg)
        }

        override fun e(module: String, msg: String, throwable: Throwable?) {
            // Uses NiuALog's overload without a throwable when none is given.
            throwable?.let { NiuALog.e("${TAG}_${module}", msg, it) }
               ?: NiuALog.e("${TAG}_${module}", msg)

        }
    }



    private val logcat = object : NiuBulletLogger {
        override fun d(module: String, msg: String) {
            Log.d("${TAG}_${module}", msg)
        }

        override fun i(module: String, msg: String) {
            Log.i("${TAG}_${module}", msg)
        }

        override fun e(module: String, msg: String, throwable: Throwable?) {
            Log.e("${TAG}_${module}", msg, throwable)
        }
    }

    internal fun isDebuggable(): Boolean = NiuBulletEnv.debuggable

    /**
     * Uses the prefix as the module too, so in a debuggable build the tag comes out as
     * NiuBullet_NiuBullet.
     */
    fun d(msg: String) {
        d(TAG, msg)
    }

    fun e(msg: String) {
        e(TAG, msg)
    }

    override fun d(module: String, msg: String) {
        //非调试环境额外输出一条i日志
        if (!isDebuggable()){
            logger.i(module, msg)
        }
        logger.d(module, msg)
    }

    override fun i(module: String, msg: String) {
        logger.i(module, msg)
    }

    override fun e(module: String, msg: String, throwable: Throwable?) {
        logger.e(module, msg, throwable)
    }
}
