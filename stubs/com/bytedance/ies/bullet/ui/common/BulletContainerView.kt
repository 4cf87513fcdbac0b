// Stand-in for the container framework's container view: finds the kit for a URI, has it make an
// instance and hands it the load, showing the loading view meanwhile and reporting each step to
// the load delegate.
package com.bytedance.ies.bullet.ui.common

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.ies.bullet.base.BulletBase
import com.bytedance.ies.bullet.base.IBulletBase
import com.bytedance.ies.bullet.core.debug.DebugConfiguration
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.IKitInstanceApiLifecycleDelegate
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.params.IParamParseResolve
import com.bytedance.ies.bullet.ui.common.view.IBulletLoadingView
import com.bytedance.ies.bullet.ui.common.container.BulletActivityWrapper

class BulletContainerView(context: Context) : FrameLayout(context) {

    /** This container's factory: inherits the bound core's; holds the current kit instance. */
    val providerFactory = ContextProviderFactory()

    private var core: BulletBase? = null
    private var loadingView: View? = null
    private var loadingDelay = 0L
    private val handler = Handler(Looper.getMainLooper())
    private var instance: IKitInstanceApi? = null
    private var lifecycles = emptyList<IKitInstanceApiLifecycleDelegate>()

    /** Set by an AbsBulletContainerActivity hosting this view. */
    internal var activityWrapper: BulletActivityWrapper? = null

    fun bind(core: IBulletBase) {
        this.core = core.provideBulletCore() as BulletBase
        providerFactory.inherit(this.core!!.providerFactory)
    }

    fun setLoadingView(view: View) {
        loadingView = view.also { it.visibility = View.GONE }
    }

    fun setLoadingDelay(ms: Long) {
        loadingDelay = ms
    }

    private val showLoading = Runnable {
        loadingView?.let {
            if (it.parent == null) addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            it.bringToFront()
            it.visibility = View.VISIBLE
            (it as? IBulletLoadingView)?.show()
        }
    }

    private fun hideLoading() {
        handler.removeCallbacks(showLoading)
        loadingView?.let {
            (it as? IBulletLoadingView)?.hide()
            it.visibility = View.GONE
        }
    }

    /**
     * Load flow: onLoadStart; the loading view shows after the loading delay; the kit is the first
     * enabled kit accepting uri (or else the URI in uri's "url" query parameter); the kit makes an
     * instance in a page factory (bundle as extend params, then factory, then this container's);
     * onLoadParamsSuccess with the instance's parsed params; the instance's view components are
     * added (plus a debug tag when debuggable and showDebugTagView) and onLoadKitInstanceSuccess;
     * the package lifecycle delegates get onInstanceLaunched and may rewrite the URI; then the
     * instance loads it. On success the loading view hides, onInstanceUrlLoaded and
     * onLoadUriSuccess run; on any failure the loading view hides and onLoadFail runs. Those two
     * get the URI the kit loaded (uri itself until a kit is found).
     */
    fun loadUri(uri: Uri, bundle: Bundle, factory: ContextProviderFactory, delegate: IBulletContainer.LoadUriDelegate) {
        release()
        delegate.onLoadStart(uri)
        var loadedUri = uri
        val fail = { e: Throwable ->
            hideLoading()
            delegate.onLoadFail(loadedUri, e)
        }
        val core = core ?: return fail(IllegalStateException("BulletContainerView is not bound to a core"))
        handler.postDelayed(showLoading, loadingDelay)
        val (kitUri, kitApi) = listOfNotNull(uri, uri.getQueryParameter("url")?.let { Uri.parse(it) })
            .firstNotNullOfOrNull { u -> core.findKit(u)?.let { u to it } }
            ?: return fail(IllegalArgumentException("no kit accepts $uri"))
        loadedUri = kitUri
        val pageFactory = ContextProviderFactory().inherit(factory, providerFactory)
        pageFactory.registerHolder(Context::class.java, context)
        (context as? Activity)?.let { pageFactory.registerHolder(Activity::class.java, it) }
        pageFactory.registerHolder(IParamParseResolve::class.java, object : IParamParseResolve {
            override fun getExtendParam(): Any? = bundle
        })
        val (instance, lifecycles) = runCatching { core.createInstance(kitApi, pageFactory, activityWrapper) }
            .getOrElse { return fail(it) }
        this.instance = instance
        this.lifecycles = lifecycles
        providerFactory.registerHolder(IKitInstanceApi::class.java, instance)
        instance.paramsBundle?.let {
            it.parse(Uri::class.java, kitUri)
            delegate.onLoadParamsSuccess(instance, uri, it)
        }
        instance.viewComponents.forEach { vc ->
            vc.view?.let { addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }
        providerFactory.provideInstance(DebugConfiguration::class.java)?.takeIf { it.debuggable && it.showDebugTagView }?.let {
            addView(DebugTagTextView(context).apply { text = "${it.debugTagPrefix} ${kitApi.javaClass.simpleName}" },
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        delegate.onLoadKitInstanceSuccess(instance.viewComponents, uri, instance, false)
        lifecycles.forEach { it.onInstanceLaunched(instance) }
        intercept(instance, 0, kitUri, fail) { target ->
            loadedUri = target
            instance.loadUri(target, { view ->
                hideLoading()
                lifecycles.forEach { it.onInstanceUrlLoaded(instance, target) }
                delegate.onLoadUriSuccess(view, target, instance)
            }, fail)
        }
    }

    private fun intercept(instance: IKitInstanceApi, index: Int, uri: Uri, fail: (Throwable) -> Unit, load: (Uri) -> Unit) {
        if (index == lifecycles.size) return load(uri)
        lifecycles[index].interceptInstanceUriLoad(instance, uri, { intercept(instance, index + 1, it, fail, load) }, fail)
    }

    /** Releases the current instance and removes its views. */
    fun release() {
        hideLoading()
        instance?.let { old ->
            old.viewComponents.forEach { vc -> vc.view?.let { (it.parent as? ViewGroup)?.removeView(it) } }
            old.release()
            lifecycles.forEach { it.onInstanceRemoved(old, null) }
            core?.removeSession(old)
        }
        instance = null
        lifecycles = emptyList()
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<DebugTagTextView>().forEach { removeView(it) }
    }

    internal val currentInstance: IKitInstanceApi?
        get() = instance
}
