// Stand-in for the x-element resource location kind.
package com.bytedance.ies.xelement.api

enum class XResourceType { DISK, ASSET }
