/*
 * Turns a navigation schema string into Lynx kit parameters. NiuSchemaConverter first converts the
 * schema, and its inner URL is then extracted, parsed as a Uri and parsed into a new
 * LynxKitParamsBundle.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.net.Uri
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxNavigationProcessor
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter

class LynxNavigationProcessor : ILynxNavigationProcessor {
    override fun convertSchemaToBundle(schema: String): LynxKitParamsBundle {
        val uri = NiuSchemaConverter.convert(schema)
        return LynxKitParamsBundle().also {
            it.parse(
                Uri::class.java,
                Uri.parse(NiuSchemaConverter.getInnerUrl(uri))
            )
        }
    }
}
