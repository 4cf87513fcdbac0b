// Stand-in for the engine set-up's component/class-warmer type: a registered component that may
// warm (load) classes ahead of use.
package com.bytedance.sdk.bdlynx.base

interface LynxClassWarmer {
    fun warmClass() {}
}
