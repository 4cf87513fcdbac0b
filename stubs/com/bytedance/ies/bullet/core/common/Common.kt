// Stand-in for the container framework's common helpers: host app info and JSON merge.
package com.bytedance.ies.bullet.core.common

import org.json.JSONObject

class AppInfo(val deviceId: String?, val versionName: String?, val appId: String?, val monitorBiz: String?)

/** Copies every key of other into this object. */
fun JSONObject.wrap(other: JSONObject) {
    other.keys().forEach { put(it, other.opt(it)) }
}
