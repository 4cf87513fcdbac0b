// Stand-in for the engine set-up's behaviour class-warming entry (an obfuscated name, kept as is):
// hands the behaviour class warmers it is given on to the class-warmer registry.
package com.bytedance.sdk.bdlynx.e

import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import com.bytedance.sdk.bdlynx.warmer.LynxClassWarmerRegistry
import com.zenlafen.tasm.BehaviorClassWarmer

class x69_a {
    object a {
        fun a(warmers: List<BehaviorClassWarmer>) {
            LynxClassWarmerRegistry.register(warmers.map { BehaviorWarmer(it) })
        }
    }

    /** A behaviour class warmer as a registry entry. */
    class BehaviorWarmer(val warmer: BehaviorClassWarmer) : LynxClassWarmer {
        override fun warmClass() {
            warmer.warmClass()
        }
    }
}
