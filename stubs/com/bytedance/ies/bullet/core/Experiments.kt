// Stand-in for the container framework's experiment switches.
package com.bytedance.ies.bullet.core

class Experiments(
    val useSourceUrlLast: Boolean = true,
    val convertToMapWhenUsingParamsBundle: Boolean = true,
    val lazyLoadParams: Boolean = false,
    val lazyBridgeInit: Boolean = false,
    val reflowWhenLynxLoadFail: Boolean = true,
    val enableClassWarmer: Boolean = false
) {
    var preCreateWebViewWhenInit: Boolean = false
    var enableLynxScriptCacheByDefault: Boolean = false
    var shouldLoadBDLynxCoreJs: Boolean = false
}
