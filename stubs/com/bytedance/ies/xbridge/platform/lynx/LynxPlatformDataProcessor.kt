// Stand-in for the bridge framework's data processor for calls coming from template pages.
package com.bytedance.ies.xbridge.platform.lynx

import com.bytedance.ies.xbridge.XBridgePlatformType

class LynxPlatformDataProcessor {
    val platformType: XBridgePlatformType = XBridgePlatformType.LYNX
}
