// Stand-in for the engine kit's holder of an externally installed engine initializer.
package com.bytedance.ies.bullet.kit.lynx.initializer

import com.bytedance.sdk.bdlynx.core.BDLynxEnvInitializer
import java.util.concurrent.atomic.AtomicReference

object LynxInitializerHolder {
    val instance = AtomicReference<BDLynxEnvInitializer?>(null)
}
