/*
 * Template for schema handlers: handle first tries an image preload for the schema, swallowing any
 * Throwable so a failed preload never stops routing, logs timestamps around it, then returns
 * whatever the subclass's handleSchema returns.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.os.Bundle

import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuImageHelper
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger

abstract class AbsBulletSchemaHandler : IBulletSchemaHandler {

    override fun handle(schema: String, bundle: Bundle?): Boolean {
        BulletLogger.d("preload", "preload perf start ${System.currentTimeMillis()}")
        try {
            NiuImageHelper.tryPreload(schema)
        } catch (ignored: Throwable) {

        }
        BulletLogger.d("preload", "preload perf end ${System.currentTimeMillis()}")

        BulletLogger.d("start handle schema $schema")
        return handleSchema(schema, bundle)
    }

    abstract fun handleSchema(schema: String, bundle: Bundle?): Boolean

}
