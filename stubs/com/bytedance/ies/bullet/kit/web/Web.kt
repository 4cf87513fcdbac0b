// Stand-in for the container framework's web kit (no rebuild of the real one): a plain Android WebView
// on the page's URL. It accepts webview://webview?url=<page>, gets the web settings providers of the
// package bundles it accepts (and their offline cache wrappers), and reports the load to the container
// once the WebView has been handed the URL.
package com.bytedance.ies.bullet.kit.web

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.kit.IKitApi
import com.bytedance.ies.bullet.core.kit.IKitGlobalSettingsProviderFactory
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.IKitPackageProviderFactory
import com.bytedance.ies.bullet.core.kit.KitNotMatchException
import com.bytedance.ies.bullet.core.kit.KitProcessUnit
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.kit.bridge.IEvent
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.model.pipeline.IProcessor
import com.bytedance.ies.bullet.kit.web.export.BaseWebKitSettingsProvider
import com.bytedance.ies.bullet.kit.web.export.IWebGlobalSettingsBundle
import com.bytedance.ies.bullet.kit.web.export.IWebRegistryPackageBundle
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent
import com.bytedance.ies.bullet.ui.common.params.CommonParamsBundle

interface IWebKitApi

class WebKitApi : IWebKitApi, IKitApi<WebKitInstance, IWebGlobalSettingsBundle> {
    override val kitSDKVersion = ""

    override fun ensureKitInitialized() {}

    override fun provideProcessor() = object : IProcessor<KitProcessUnit> {
        override fun process(input: KitProcessUnit, resolve: (KitProcessUnit) -> Unit, reject: (Throwable) -> Unit) =
            if (input.uri.scheme == "webview") resolve(input) else reject(KitNotMatchException(this@WebKitApi, input.uri))
    }

    override fun provideInstanceApi(
        sessionInfo: SessionInfo,
        packageNames: List<String>,
        kitPackageRegistryBundle: IKitPackageRegistryBundle,
        providerFactory: ContextProviderFactory
    ) = WebKitInstance(sessionInfo, kitPackageRegistryBundle, providerFactory)

    override fun onApiMounted(kitInstanceApi: WebKitInstance) {}

    override fun onInitialized(globalSettingsProvider: IWebGlobalSettingsBundle?, contextProviderFactory: ContextProviderFactory) {}

    override fun convertToPackageProviderFactory(delegate: Any) = (delegate as? IWebRegistryPackageBundle)?.let {
        object : IKitPackageProviderFactory<BaseWebKitSettingsProvider, Any?> {
            override fun createSettingsProvider(providerFactory: ContextProviderFactory) = it.createWebSettingsProvider(providerFactory)

            override fun createDelegatesProvider(providerFactory: ContextProviderFactory): Any? = null
        }
    }

    override fun convertToGlobalSettingsProvider(delegate: Any) = (delegate as? IWebGlobalSettingsBundle)?.let {
        object : IKitGlobalSettingsProviderFactory<IWebGlobalSettingsBundle> {
            override fun createGlobalSettingsProvider(providerFactory: ContextProviderFactory) = it
        }
    }
}

/** Parameters of a web page: url (the page), title. */
class WebKitParamsBundle : CommonParamsBundle() {
    val url = Param("url") { it }
}

/** One web page: a WebView in the container's context that loads the params' url. */
class WebKitInstance(
    override val sessionInfo: SessionInfo,
    registry: IKitPackageRegistryBundle,
    private val providerFactory: ContextProviderFactory
) : IKitInstanceApi {
    override val paramsBundle = WebKitParamsBundle()

    /** The packages' offline cache wrappers; the stand-in takes every request to the network. */
    val offlineCacheWrappers = registry.settingsProviders.filterIsInstance<BaseWebKitSettingsProvider>()
        .mapNotNull { it.createOfflineCacheWrapper(providerFactory) }

    private val webView by lazy { WebView(providerFactory.provideInstance(Context::class.java)!!) }

    override val viewComponents: List<ViewComponent<out View>> by lazy {
        listOf(object : ViewComponent<WebView> {
            override fun getView() = webView
            override fun onLoadUriSuccess(uri: Uri) {}
            override fun onLoadUriFail(uri: Uri, e: Throwable) {}
        })
    }

    override fun loadUri(uri: Uri, resolve: (View) -> Unit, reject: (Throwable) -> Unit) {
        paramsBundle.parse(Uri::class.java, uri)
        val url = paramsBundle.url.value ?: return reject(IllegalArgumentException("no url in $uri"))
        webView.loadUrl(url)
        resolve(webView)
    }

    override fun onEvent(event: IEvent) {}

    override fun onEnterForeground() = webView.onResume()

    override fun onEnterBackground() = webView.onPause()

    override fun release() = webView.destroy()
}
