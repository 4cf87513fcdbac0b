// Stand-in for the container framework's common page parameters (title).
package com.bytedance.ies.bullet.ui.common.params

import com.bytedance.ies.bullet.core.params.ParamsBundle

open class CommonParamsBundle : ParamsBundle() {
    val title = Param("title") { it }
}
