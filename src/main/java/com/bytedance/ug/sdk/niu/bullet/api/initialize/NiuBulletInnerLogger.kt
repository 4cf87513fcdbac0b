/*
 * Passes Bullet's internal log messages to BulletLogger under the tag "BulletInner": level E goes
 * to e, every other level goes to d, and rejections are written with e together with the
 * throwable.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.bullet.core.kit.IBulletInnerLogger
import com.bytedance.ies.bullet.core.kit.LogLevel
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger

/**
 * Bullet内部的日志输出
 */
class NiuBulletInnerLogger : IBulletInnerLogger.Base() {
    override fun onLog(msg: String, level: LogLevel) {
        if (level == LogLevel.E) {
            BulletLogger.e("BulletInner", msg)
        } else {
            BulletLogger.d("BulletInner", msg)
        }
    }

    override fun onReject(e: Throwable, extraMsg: String?) {
        BulletLogger.e("BulletInner", "onReject $extraMsg", e)
    }
}
