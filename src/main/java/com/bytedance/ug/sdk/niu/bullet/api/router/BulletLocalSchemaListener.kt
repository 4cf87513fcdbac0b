/*
 * Both ctx and schema are non-null, so an implementation needs no null checks.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.content.Context

/**
 * Takes over a schema opened by the host; returns true when it handled the schema.
 */
interface BulletLocalSchemaListener {
    fun onOpenSchema(ctx: Context, schema: String): Boolean
}
