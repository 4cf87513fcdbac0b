/*
 * Contract for opening a schema; the Boolean reports whether it was handled.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.os.Bundle

interface IBulletSchemaHandler {
    fun handle(schema: String, bundle: Bundle? = null): Boolean
}
