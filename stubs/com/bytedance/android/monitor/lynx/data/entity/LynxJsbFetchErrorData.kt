// Stand-in for the monitor SDK's bridge fetch error record.
package com.bytedance.android.monitor.lynx.data.entity

class LynxJsbFetchErrorData {
    var method: String? = null
    var url: String? = null
    var errorMessage: String? = null
}
