// Stand-in for the bridge framework's "close" result (no fields).
package com.bytedance.ies.xbridge.model.results

class XCloseMethodResultModel
