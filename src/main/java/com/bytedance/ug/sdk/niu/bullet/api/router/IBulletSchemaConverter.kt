/*
 * Contract for mapping a schema string to a Uri, possibly null.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.net.Uri

interface IBulletSchemaConverter {
    fun convert(schema: String): Uri?
}
