// Stand-in for the engine set-up's class-warmer registry: warms each warmer handed to it once.
package com.bytedance.sdk.bdlynx.warmer

import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import java.util.concurrent.CopyOnWriteArrayList

object LynxClassWarmerRegistry {
    val warmers = CopyOnWriteArrayList<LynxClassWarmer>()

    fun register(list: List<LynxClassWarmer>) {
        list.forEach {
            warmers += it
            it.warmClass()
        }
    }
}
