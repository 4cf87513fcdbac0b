// Stand-in for the bridge framework's "open" parameters (call keys "schema", "replace").
package com.bytedance.ies.xbridge.model.params

class XOpenMethodParamModel {
    var schema: String = ""
    var replace: Boolean = false
}
