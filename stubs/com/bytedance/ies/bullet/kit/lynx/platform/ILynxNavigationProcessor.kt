// Stand-in for the engine kit's navigation processor (schema to parameter bundle).
package com.bytedance.ies.bullet.kit.lynx.platform

import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle

interface ILynxNavigationProcessor {
    fun convertSchemaToBundle(schema: String): LynxKitParamsBundle
}
