/*
 * Handles a schema string with an optional Bundle, which is null by default, and returns a
 * Boolean.
 */
package com.ss.android.ugc.aweme.bullet.config

import android.os.Bundle

interface SchemaHandler {

    fun handle(schema: String, bundle: Bundle? = null): Boolean
}
