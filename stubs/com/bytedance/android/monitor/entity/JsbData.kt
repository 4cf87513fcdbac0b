// Stand-in for the monitor SDK's bridge call records: an error and a timing.
package com.bytedance.android.monitor.entity

class JsbErrorData {
    var bridgeName: String? = null
    var errorCode: Int = 0
    var errorMessage: String? = null
}

class JsbInfoData {
    var bridgeName: String? = null
    var statusCode: Int = 0
    var statusDescription: String? = null
    var invokeTime: Long = 0
    var callbackTime: Long = 0
    var costTime: Long = 0
}
