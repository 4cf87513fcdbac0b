/*
 * A BDLynxDepend configurer that leaves every setting unchanged.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.sdk.bdlynx.core.BDLynxDepend

object LynxNoOpDependConfigurer : (BDLynxDepend) -> Unit {
    override fun invoke(depend: BDLynxDepend) {
        // no op
    }
}
