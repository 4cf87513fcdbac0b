/*
 * Turns an incoming schema string into the Bullet loader URI that decides which kit opens a page.
 * convert first rejects schemes that AllowSchemeList does not match. It then takes the inner page
 * URL from the url query, or from surl, and dispatches on the first path segment. Both Lynx paths
 * go through createLynxParamsUri, and webview goes to the web kit builder. createLynxParamsUri
 * gets channel and bundle path from parseChannelBundlePath, which tries each prefix pattern from
 * NiuBulletSettingsParser in order.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.net.Uri
import com.bytedance.ies.bullet.core.loader.BulletLoaderParamsUriBuilder
import com.bytedance.ies.bullet.kit.lynx.api.BaseLynxKitParamsBuilder
import com.bytedance.ies.bullet.kit.web.param.BaseWebKitParamsBuilder
import com.bytedance.ug.sdk.niu.api.log.NiuApiLogger
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuBulletSettingsParser
import com.bytedance.ug.sdk.niu.bullet.api.utils.AllowSchemeList
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import java.util.regex.Pattern

object NiuSchemaConverter : IBulletSchemaConverter {

    private const val PATH_WEBVIEW = "webview"
    const val PATH_LYNXVIEW_PAGE = "lynx_page"
    const val PATH_LYNXVIEW_POPUP = "lynx_popup"

    private const val QUERY_KEY_URL = "url"
    private const val QUERY_KEY_SURL = "surl"
    private const val UNDEFINED = ""

    override fun convert(schema: String): Uri {
        val builder = BulletLoaderParamsUriBuilder()

        val outerUri = Uri.parse(schema)
        // A disallowed scheme returns the parsed input as it is, not a loader URI, so the caller
        // gets back what it passed in.
        if (!AllowSchemeList.matches(outerUri.scheme)) {
            BulletLogger.e("deny scheme ${outerUri.scheme}")
            return outerUri
        }
        // url takes priority over surl. When both are absent or blank, no URL is set on the
        // builder, and an unknown first path segment has the same effect.
        val innerUrl = getInnerUrl(outerUri) ?: outerUri.getQueryParameter(QUERY_KEY_SURL)
        if (!innerUrl.isNullOrBlank()) {
            when (outerUri.pathSegments.firstOrNull()) {
                PATH_LYNXVIEW_PAGE -> {
                    builder.setUrl(createLynxParamsUri(innerUrl, schema))
                }
                PATH_LYNXVIEW_POPUP -> {
                    builder.setUrl(createLynxParamsUri(innerUrl, schema))
                }
                PATH_WEBVIEW -> {
                    builder.setUrl(
                        BaseWebKitParamsBuilder(Uri.parse(innerUrl)).createBuilder().build()
                    )
                }
            }
        }
        return builder.createBuilder().build()


    }


    /**
     * The inner URL is kept whole as surl. Every distinct query name of outerUrl except url is
     * copied onto the result with its first value, so parameters on the outer schema reach the
     * Lynx kit.
     */
    fun createLynxParamsUri(innerUrl: String, outerUrl: String = UNDEFINED): Uri {
        val innerUri = Uri.parse(innerUrl)
        val builder = BaseLynxKitParamsBuilder()
        innerUri.parseChannelBundlePath { channel: String, path: String, _: Boolean ->
            builder.setChannel(channel)
            builder.setBundlePath(path)
        }
        val uriBuilder = builder.createBuilder()
        uriBuilder.appendQueryParameter(QUERY_KEY_SURL, innerUrl)//appand surl
        val outerUri = Uri.parse(outerUrl)
        outerUri?.let { uri ->
            uri.queryParameterNames?.forEach {
                if (it != QUERY_KEY_URL) {
                    uriBuilder.appendQueryParameter(it, uri.getQueryParameter(it))
                }
            }
        }
        return uriBuilder.build()
    }

    private const val PREFIX_PATTERN = "/((\\w+)/(.*))"

    fun getInnerUrl(uri: Uri): String? {
        return uri.getQueryParameter(QUERY_KEY_URL)
    }


    fun Uri.parseChannelBundlePath(
        callback: (String, String, Boolean) -> Unit
    ) {
        // With no path the callback never runs, so createLynxParamsUri leaves channel and bundle
        // path unset.
        if (path.isNullOrEmpty()) {
            return
        }
        var subPath = UNDEFINED
        var channel: String = UNDEFINED
        NiuBulletSettingsParser.getPrefixArray().forEach { checkPrefix ->
            val prefix = checkPrefix.asString
            if (prefix.isNullOrEmpty()) {
                return@forEach
            }
            try {
                // Each prefix is a regex fragment. With prefix "/p" and path
                // "/p/chan/dir/index.js", group 2 is "chan" and group 3 is "dir/index.js". A
                // malformed prefix throws and is only logged. A prefix with its own capturing
                // groups raises groupCount above 3 and is skipped.
                val pattern = Pattern.compile(prefix + PREFIX_PATTERN)
                val matcher = pattern.matcher(path)
                if (matcher.find() && matcher.groupCount() == 3) {
                    channel = matcher.group(2)
                    subPath = matcher.group(3)
                    // An empty group falls through to the next prefix but leaves channel and
                    // subPath holding these values. So for path "/p/chan/", if no later prefix
                    // matches, the result is callback("chan", "", false).
                    if (channel.isNotNullOrEmpty() && subPath.isNotNullOrEmpty()) {
                        callback.invoke(channel, subPath, true)
                        return
                    }
                }
            } catch (e: Exception) {
                BulletLogger.e("parse channel and path failed with:${e.message}")
                NiuApiLogger.e("NiuBullet", "parse channel and path failed with:${e.message}")
            }
        }
        // Reached when no prefix matched fully. The false flag marks the values as unresolved,
        // though createLynxParamsUri ignores it.
        callback.invoke(channel, subPath, false)
    }

    fun String?.isNotNullOrEmpty() = !this.isNullOrEmpty()

}
