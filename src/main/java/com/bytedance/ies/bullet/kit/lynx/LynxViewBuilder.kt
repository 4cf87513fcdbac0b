/*
 * Declares the inputs and the factory call a page needs to build its engine view, plus one
 * ready-made helper for schema props.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.net.Uri
import com.bytedance.ies.bullet.core.distribution.IResourceCallback
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.zenlafen.tasm.LynxView

/**
 * What an engine-kit page builds its engine view with.
 */
interface LynxViewBuilder {
    /** Where resolved page resources are reported. */
    val childResourceCallback: IResourceCallback

    /** The props every page gets; null when there are none. */
    val globalProps: Map<*, *>?

    /** The engine view inside view, set up for the page described by bundle. */
    fun createLynxView(bundle: LynxKitParamsBundle, view: BDLynxView): LynxView?

    /** Adds the schema's query parameters to the props. */
    fun addSchemaProps(props: MutableMap<String, Any>, uri: Uri) {
        // Query values overwrite props of the same name and are stored as strings, so ?a=1&b=2
        // adds a="1" and b="2". A repeated key keeps only its first value.
        uri.queryParameterNames.forEach { key -> uri.getQueryParameter(key)?.let { props[key] = it } }
    }
}
