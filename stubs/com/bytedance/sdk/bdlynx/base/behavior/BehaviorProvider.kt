// Stand-in for the engine set-up's behaviour provider, a registry component that adds behaviours.
package com.bytedance.sdk.bdlynx.base.behavior

import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import com.zenlafen.tasm.behavior.Behavior

interface BehaviorProvider : LynxClassWarmer {
    fun behaviors(): Collection<Behavior>
}
