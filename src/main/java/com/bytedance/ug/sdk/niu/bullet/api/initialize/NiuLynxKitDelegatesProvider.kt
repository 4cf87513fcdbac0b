/*
 * Hands the Lynx kit a navigation processor, a behavior bundle, a client delegate and a lifecycle
 * delegate, each new per call and built around the given ContextProviderFactory. In debug mode the
 * lifecycle delegate rewrites every instance URI before loading: it reads a local host from
 * default shared preferences, points the surl query parameter at it, optionally through a cached
 * regex, and passes the result to the default interception with the original resolve and reject
 * callbacks.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.IKitInstanceApiLifecycleDelegate
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate
import com.bytedance.ies.bullet.kit.lynx.ILynxKitDelegatesProvider
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxNavigationProcessor
import com.bytedance.ies.xelement.DeclarativeVideoPlayBoxViewDelegate
import com.bytedance.ies.xelement.XElementConfigLite
import com.bytedance.ies.xelement.XElementInitializerLite
import com.bytedance.ies.xelement.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger

class NiuLynxKitDelegatesProvider : ILynxKitDelegatesProvider {

    companion object {
        /**
         * Runs once, when the class is first initialized; if NiuBulletEnv.depend or its XElement
         * depend is null, the XElement config is left alone.
         */
        init {
            NiuBulletEnv.depend?.provideXElementDepend()?.let {
                XElementInitializerLite.getInstance().setConfig(
                    XElementConfigLite.Builder().setDeclarativeVideoPlayBoxViewProvider { context ->
                        it.getDeclarativeVideoPlayBoxViewDelegate(context) as DeclarativeVideoPlayBoxViewDelegate
                    }.build()
                )
            }
        }
    }

    override fun createLynxNavigationProcessor(providerFactory: ContextProviderFactory): ILynxNavigationProcessor {
        return LynxNavigationProcessor()
    }

    override fun createLynxBehaviorBundle(providerFactory: ContextProviderFactory): ILynxBehaviorBundle? {
        return LynxBehaviorBundle(providerFactory)
    }

    override fun createInstanceLifecycleDelegate(providerFactory: ContextProviderFactory): IKitInstanceApiLifecycleDelegate? {
        return object : IKitInstanceApiLifecycleDelegate {

            /**
             * Holds the last compiled surl pattern for this delegate object, so the regex is
             * rebuilt only when the stored pattern string changes.
             */
            private var debugHostPattern: Regex? = null

            override fun onInstanceLaunched(instance: IKitInstanceApi) {
                super.onInstanceLaunched(instance)
            }

            override fun onInstanceRemoved(instance: IKitInstanceApi, e: Throwable?) {
                super.onInstanceRemoved(instance, e)
            }

            override fun onInstanceUrlLoaded(instance: IKitInstanceApi, input: Uri) {
                super.onInstanceUrlLoaded(instance, input)
            }

            override fun interceptInstanceUriLoad(
                instance: IKitInstanceApi,
                uri: Uri,
                resolve: (Uri) -> Unit,
                reject: (Throwable) -> Unit
            ) {
                var sourceUri = uri
                // Outside debug mode the URI goes through unchanged; in debug mode the rewritten
                // URI replaces it and the mapping is logged.
                if (NiuSDKApiManager.getInstance().isDebug) {
                    replaceSurlInnerHostWith(uri).also {
                        BulletLogger.d("mapping [${uri}]\nto [${it}]")
                        sourceUri = it
                    }
                }
                super.interceptInstanceUriLoad(instance, sourceUri, resolve, reject)
            }

            /**
             * 本地debug：将surl的host部分替换为本地调试地址
             */
            fun replaceSurlInnerHostWith(uri: Uri): Uri {
                // Without a Context from the factory, control falls through to returning the URI
                // unchanged.
                providerFactory.provideInstance(Context::class.java)?.let { context ->
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val prefsHost = prefs.getString("niu_lynx_local_url", "")?.run {
                        if (isNotBlank()) {
                            toString()
                        } else {
                            null
                        }
                    }?.run {
                        if (startsWith("http")) {
                            this
                        } else {
                            "http://${this}"
                        }
                    }
                    if (prefsHost == null) {
                        return uri
                    }

                    val surl = uri.getQueryParameter("surl")
                    // With no surl yet, one is appended that joins the local host with this URI's
                    // path.
                    if (surl == null) {
                        return uri.buildUpon().appendQueryParameter("surl", "$prefsHost/${uri.path}")
                            .build()
                    }
                    val regexStr = prefs.getString("niu_lynx_local_url_pattern", "")
                    // With a pattern set, every match inside the existing surl is replaced by the
                    // local host; with none, the whole surl becomes host plus path.
                    val surlAfterReplaced = if (regexStr.isNotNullOrEmpty()) {
                        val regexRuntime =
                            if (debugHostPattern?.pattern == regexStr) debugHostPattern else {
                                // An invalid pattern string makes Regex throw here, and the
                                // exception leaves interceptInstanceUriLoad.
                                Regex(regexStr!!).also {
                                    debugHostPattern = it
                                }
                            }
                        BulletLogger.d("using regex ${debugHostPattern?.pattern}")
                        regexRuntime?.replace(surl, prefsHost)
                    } else {
                        "$prefsHost/${uri.path}"
                    }
                    // The old surl is removed first so the result carries a single surl value.
                    return uri.removeQueryParameter("surl").appendQueryParameter(
                        "surl",
                        surlAfterReplaced
                    ).build()
                }
                return uri
            }
        }
    }

    override fun createClientDelegate(providerFactory: ContextProviderFactory): ILynxClientDelegate? {
        return NiuLynxClientDelegate(providerFactory)
    }

    /**
     * Rebuilds the query without param and returns a builder so callers can append; each remaining
     * key keeps only its first value, as getQueryParameter returns one value per key. Without
     * param the query is kept as is.
     */
    fun Uri.removeQueryParameter(param: String): Uri.Builder {
        return if (queryParameterNames.contains(param)) {
            buildUpon().clearQuery().also {
                queryParameterNames.forEach { key ->
                    if (key != param) {
                        it.appendQueryParameter(key, getQueryParameter(key))
                    }
                }
            }
        } else {
            buildUpon()
        }
    }
}
