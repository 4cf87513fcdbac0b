/*
 * Routes the module's log calls to Logcat when the app channel is "local_test", and to ALog
 * otherwise. The logger choice and the module name are each resolved on first use. After that they
 * are fixed for the life of the object. logDebug uses the module name as its tag.
 */
package com.ss.android.ugc.aweme.bullet.utils

import android.text.TextUtils
import android.util.Log
import com.bytedance.ies.ugc.appcontext.AppContextManager
import com.ss.android.agilelogger.ALog

object NiuBulletLogger2 : BulletLogger2 {
    /**
     * Prefixes every tag with the module name; for example, tag "Load" online becomes
     * "NiuBulletOnline_Load". The three-argument form always logs at error level.
     */
    private var activeLogger: BulletLogger2 = object : BulletLogger2 {
        override fun log(tag: String, msg: String) {
            ALog.d("${moduleName.value}_$tag", msg)
        }

        override fun log(tag: String, msg: String, e: Throwable?) {
            if (e != null) {
                ALog.e("${moduleName.value}_$tag", msg, e)
                return
            }
            ALog.e("${moduleName.value}_$tag", msg)
        }
    }
    private val logcatLogger = LogcatLogger()
    /**
     * Both lazies read the channel once, so a later channel change has no effect.
     */
    private val moduleName = lazy { ModuleNameProvider.resolveModuleName() }
    private val lazyLogger = lazy { LoggerProvider.resolveLogger() }

    fun logDebug(msg: String) {
        // The module name serves as the tag, so the ALog tag becomes, for example,
        // "NiuBulletOnline_NiuBulletOnline".
        lazyLogger.value.log(moduleName.value, msg)
    }

    override fun log(tag: String, msg: String) {
        lazyLogger.value.log(tag, msg)
    }

    override fun log(tag: String, msg: String, e: Throwable?) {
        lazyLogger.value.log(tag, msg, e)
    }

    private object ModuleNameProvider {
        fun resolveModuleName(): String {
            return if (isLocalChannel) "NiuBullet" else "NiuBulletOnline"
        }

        private val isLocalChannel: Boolean
            get() = TextUtils.equals(AppContextManager.getChannel(), "local_test")
    }

    private object LoggerProvider {
        fun resolveLogger(): BulletLogger2 {
            return if (isLocalChannel) {
                NiuBulletLogger2.logcatLogger
            } else {
                NiuBulletLogger2.activeLogger
            }
        }

        private val isLocalChannel: Boolean
            get() = TextUtils.equals(AppContextManager.getChannel(), "local_test")
    }

    private class LogcatLogger : BulletLogger2 {
        override fun log(tag: String, msg: String) {
            // Writes under the module name, so local output is tagged "NiuBullet".
            Log.d(NiuBulletLogger2.moduleName.value, msg)
        }

        override fun log(tag: String, msg: String, e: Throwable?) {
            Log.e(NiuBulletLogger2.moduleName.value, msg)
        }
    }
}
