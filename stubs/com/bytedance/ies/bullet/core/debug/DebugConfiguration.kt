// Stand-in for the container framework's debug configuration.
package com.bytedance.ies.bullet.core.debug

class DebugConfiguration(val debuggable: Boolean, val showDebugTagView: Boolean, val debugTagPrefix: String)
