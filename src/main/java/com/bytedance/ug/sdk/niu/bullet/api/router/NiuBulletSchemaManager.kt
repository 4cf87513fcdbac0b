/*
 * Routes a schema to the converter that understands it. The scheme check for bullet runs first, so
 * bullet schemas pass through unchanged even when their authority is niu2021. After that, the
 * niu2021 authority goes to NiuSchemaConverter and the aweme scheme goes to AwemeSchemaConverter.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.net.Uri
import android.text.TextUtils

object NiuBulletSchemaManager {
    const val AUTHORITY_BULLET = "bullet"
    const val AUTHORITY_NIU = "niu2021"
    const val SCHEME_AWEME = "aweme"

    fun convert(schema: String): Uri {
        val uri = Uri.parse(schema)

        val schemaConverter: IBulletSchemaConverter? = when {
            uri?.scheme == AUTHORITY_BULLET -> {
                return uri
            }
            uri?.authority == AUTHORITY_NIU -> {
                NiuSchemaConverter
            }
            uri?.scheme == SCHEME_AWEME -> {
                AwemeSchemaConverter
            }
            else -> {
                null
            }
        }
        // With no matching converter, or one that returns null, the result is an empty Uri rather
        // than null.
        return schemaConverter?.convert(schema) ?: Uri.parse("")
    }


    /**
     * True for a niu2021 host or a first path segment of lynx_page or lynx_popup; null or empty
     * input gives false.
     */
    fun isBulletSchema(schema: String?): Boolean {
        if (TextUtils.isEmpty(schema)) {
            return false
        }
        val uri = Uri.parse(schema)
        val uriAuthority = uri.host
        val uriPath = uri.pathSegments.firstOrNull()
        return uriAuthority == NiuBulletSchemaManager.AUTHORITY_NIU ||
                uriPath == "lynx_page" ||
                uriPath == "lynx_popup"
    }

}
