// Stand-in for the x-element picker's label source.
package com.bytedance.ies.xelement.localize

interface LocalizeAdapter {
    fun localize(): Map<String, String>?
}
