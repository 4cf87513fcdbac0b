/*
 * Overrides only k. Every other level behaves as in LynxLogDelegate, and key lines go out at info
 * level through i.
 */
package com.bytedance.ies.bullet.kit.lynx.monitor

import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.sdk.bdlynx.log.LynxLogDelegate

/**
 * Engine log delegate that also writes the engine's key log lines, which LynxLogDelegate drops.
 * Key lines are written only once monitor settings were given.
 */
class LynxKeyLogDelegate : LynxLogDelegate() {
    /**
     * Only whether this is null matters here; null, the default, keeps k silent.
     */
    private var settings: ISettings? = null

    fun setSettings(settings: ISettings?) {
        this.settings = settings
    }

    override fun k(tag: String?, msg: String?) {
        if (settings != null) {
            i(tag, msg)
        }
    }
}
