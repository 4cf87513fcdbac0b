// Stand-in for the bridge framework's "open" result (no fields).
package com.bytedance.ies.xbridge.model.results

class XOpenMethodResultModel
