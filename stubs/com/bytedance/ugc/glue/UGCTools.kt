// Stand-in for the ugc glue helpers: string emptiness.
package com.bytedance.ugc.glue

object UGCTools {
    @JvmStatic
    fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()
}
