// Stand-in for the rifle container's engine hooks: the x-element behaviour provider and the
// host's extra global props.
package com.bytedance.ies.android.rifle.lynx

interface IRifleXElementProvider {
    fun createBehaviors(): List<*>?
}

interface RifleLynxGlobalPropsProvider {
    val globalPropsMap: Map<String, Any?>?
}
