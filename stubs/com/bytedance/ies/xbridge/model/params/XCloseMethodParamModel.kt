// Stand-in for the bridge framework's "close" parameters (call key "containerID").
package com.bytedance.ies.xbridge.model.params

class XCloseMethodParamModel {
    var containerID: String? = null
}
