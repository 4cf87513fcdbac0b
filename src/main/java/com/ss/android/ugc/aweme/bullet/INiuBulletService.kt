/*
 * isNiuBulletSchema takes a nullable schema, so callers may pass one unchecked; openSchema needs a
 * Context and a non-null schema.
 */
package com.ss.android.ugc.aweme.bullet

import android.content.Context

/**
 * The host's entry to niu pages: opens and tells niu schemas and warms the page classes.
 */
interface INiuBulletService {
    fun openSchema(context: Context, schema: String): Boolean

    fun isNiuBulletSchema(schema: String?): Boolean

    fun warmClass()

    fun isBulletPluginAvailable(): Boolean
}
