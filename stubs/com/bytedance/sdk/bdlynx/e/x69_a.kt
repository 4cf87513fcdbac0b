// Stand-in for the engine set-up's behaviour class-warming entry (an obfuscated name, kept as is):
// warms each behaviour class warmer it is handed.
package com.bytedance.sdk.bdlynx.e

import com.zenlafen.tasm.BehaviorClassWarmer

class x69_a {
    object a {
        fun a(warmers: List<BehaviorClassWarmer>) {
            warmers.forEach { it.warmClass() }
        }
    }
}
