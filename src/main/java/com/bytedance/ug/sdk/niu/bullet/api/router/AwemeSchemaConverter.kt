/*
 * Turns a schema into a loader Uri, with the authority picking the branch: webview wraps the url
 * query parameter in web-kit params, and lynxview rebuilds the whole schema as lynx-kit params.
 * Any other authority yields a builder with nothing set.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.net.Uri

import com.bytedance.ies.bullet.core.loader.BulletLoaderParamsUriBuilder
import com.bytedance.ies.bullet.kit.lynx.api.BaseLynxKitParamsBuilder
import com.bytedance.ies.bullet.kit.web.param.BaseWebKitParamsBuilder

object AwemeSchemaConverter : IBulletSchemaConverter {
    private const val URL = "url"
    private const val CHANNEL = "channel"
    private const val BUNDLE = "bundle"
    private const val LYNXVIEW = "lynxview"
    private const val WEBVIEW = "webview"
    override fun convert(schema: String): Uri {

        val paramsBuilder = BulletLoaderParamsUriBuilder()
        val uri = Uri.parse(schema)
        val url = uri.getQueryParameter(URL)
        when (uri.authority) {
            WEBVIEW -> {
                // A webview schema without a url parameter leaves the url builder unset.
                if (url != null) {
                    paramsBuilder.setUrlBuilder(createWebParamsBuilder(url))
                }
            }
            LYNXVIEW -> {
                paramsBuilder.setUrl(createLynxParamsUri(schema))
            }
        }
        return paramsBuilder.createBuilder().build()
    }


    private fun createWebParamsBuilder(url: String): BaseWebKitParamsBuilder {
        val uri = Uri.parse(url)
        return BaseWebKitParamsBuilder(uri)
    }

    /**
     * Moves channel and bundle into their own lynx params, using an empty string when either is
     * absent, and copies every other query parameter unchanged. For example,
     * channel=a&bundle=b&x=1 leaves only x=1 as a plain query parameter.
     */
    fun createLynxParamsUri(outerUrl: String): Uri {
        val uri = Uri.parse(outerUrl)
        val builder = BaseLynxKitParamsBuilder()
        builder.setChannel(uri.getQueryParameter(CHANNEL) ?: "")
        builder.setBundlePath(uri.getQueryParameter(BUNDLE) ?: "")
        val embeddedUriBuilder = builder.createBuilder().apply {
            uri.queryParameterNames?.forEach {
                when {
                    it == CHANNEL -> null
                    it == BUNDLE -> null
                    else -> it
                }?.let { key ->
                    appendQueryParameter(key, uri.getQueryParameter(key))
                }
            }
        }
        return embeddedUriBuilder.build()
    }

}
