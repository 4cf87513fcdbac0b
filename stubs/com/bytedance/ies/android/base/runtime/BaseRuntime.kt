// Stand-in for the rifle container's runtime holder: the host sets its context depend.
package com.bytedance.ies.android.base.runtime

import android.app.Application

object BaseRuntime {
    var hostContextDepend: IHostContextDepend? = null
}

/** App facts the host gives the rifle container. */
interface IHostContextDepend {
    val application: Application
    val appId: String? get() = null
    val appName: String? get() = null
    val channel: String? get() = null
    val region: String? get() = null
    val versionName: String? get() = null
    val updateVersion: String? get() = null
    val language: String? get() = null
    val deviceId: String? get() = null
    val skinName: String? get() = null
}
