// Stand-in for the x-element resource source kind.
package com.bytedance.ies.xelement.api

enum class XResourceFrom { GECKO, CDN }
