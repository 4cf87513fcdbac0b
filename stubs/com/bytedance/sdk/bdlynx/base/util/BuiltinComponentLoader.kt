// Stand-in for the engine set-up's loader of built-in components; this build ships none.
package com.bytedance.sdk.bdlynx.base.util

import android.app.Application
import com.bytedance.sdk.bdlynx.base.LynxClassWarmer

object BuiltinComponentLoader {
    fun load(app: Application): List<LynxClassWarmer>? = emptyList()
}
