// Stand-in for the x-element resource load result.
package com.bytedance.ies.xelement.api

import android.net.Uri

class XResourceLoadInfo(
    val resUrl: Uri?,
    val filePath: String?,
    val type: XResourceType?,
    val from: XResourceFrom?
)
