/*
 * Supplies a new, empty list of class warmers every time it is invoked.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.sdk.bdlynx.base.LynxClassWarmer

object LynxEmptyWarmersSupplier : () -> List<LynxClassWarmer> {
    override fun invoke(): List<LynxClassWarmer> {
        return ArrayList()
    }
}
