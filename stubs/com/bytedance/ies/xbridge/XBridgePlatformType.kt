// Stand-in for the bridge framework's platform kinds a call can come from.
package com.bytedance.ies.xbridge

enum class XBridgePlatformType { NONE, WEB, LYNX }
