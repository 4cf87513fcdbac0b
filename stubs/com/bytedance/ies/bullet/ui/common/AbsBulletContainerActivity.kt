// Stand-in for the container framework's page activity: a title bar slot above a container view,
// loading and error views from the subclass, the intent's URI loaded on create, and lifecycle
// callbacks forwarded to the registered activity delegates and the kit instance.
package com.bytedance.ies.bullet.ui.common

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.bullet.base.IBulletBase
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.params.ParamsBundle
import com.bytedance.ies.bullet.ui.common.container.BulletActivityWrapper
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent

abstract class AbsBulletContainerActivity : FragmentActivity(), IBulletContainer.LoadUriDelegate {

    abstract val bulletCoreProvider: IBulletBase

    val activityWrapper = BulletActivityWrapper(this)

    val bulletContainerView: BulletContainerView by lazy {
        BulletContainerView(this).also {
            it.bind(bulletCoreProvider)
            it.activityWrapper = activityWrapper
        }
    }

    /** The container's factory (holds the current kit instance, inherits the core's). */
    val contextProviderFactory: ContextProviderFactory?
        get() = bulletContainerView.providerFactory

    lateinit var rootLayout: ViewGroup
        private set

    private val contentLayout by lazy { FrameLayout(this) }
    private var shownErrorView: View? = null

    open fun provideTitleBar(parent: ViewGroup, uri: Uri): View? = null

    open fun provideLoadingView(): View? = null

    open fun provideErrorView(): View? = null

    /** Called once the views exist, before the first load. */
    open fun onInitUI() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pageUri = intent?.data ?: Uri.EMPTY
        val titleLayout = FrameLayout(this)
        rootLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(contentLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        contentLayout.addView(bulletContainerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        provideLoadingView()?.let { bulletContainerView.setLoadingView(it) }
        setContentView(rootLayout)
        provideTitleBar(titleLayout, pageUri)?.let { titleLayout.addView(it) }
        onInitUI()
        activityWrapper.dispatch { it.onCreate(this, savedInstanceState) }
        loadUri(pageUri, contextProviderFactory)
    }

    /** Loads uri into the container with the intent extras as the bundle; the error view is hidden first. */
    fun loadUri(uri: Uri, factory: ContextProviderFactory?) {
        shownErrorView?.visibility = View.GONE
        bulletContainerView.loadUri(uri, intent?.extras ?: Bundle(), factory ?: bulletContainerView.providerFactory, this)
    }

    override fun onLoadStart(uri: Uri) {}

    override fun onLoadParamsSuccess(instance: IKitInstanceApi, uri: Uri, param: ParamsBundle) {}

    override fun onLoadKitInstanceSuccess(viewComponents: List<ViewComponent<out View>>, uri: Uri, instance: IKitInstanceApi, isCached: Boolean) {}

    override fun onLoadUriSuccess(view: View, uri: Uri, instance: IKitInstanceApi) {
        shownErrorView?.visibility = View.GONE
    }

    /** Shows the error view from provideErrorView (asked for once) over the container. */
    override fun onLoadFail(uri: Uri, e: Throwable) {
        if (shownErrorView == null) {
            shownErrorView = provideErrorView()?.also {
                contentLayout.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        shownErrorView?.visibility = View.VISIBLE
    }

    private val kitInstance: IKitInstanceApi?
        get() = bulletContainerView.currentInstance

    override fun onStart() {
        super.onStart()
        activityWrapper.dispatch { it.onStart(this) }
    }

    override fun onResume() {
        super.onResume()
        activityWrapper.dispatch { it.onResume(this) }
        kitInstance?.onEnterForeground()
    }

    override fun onPause() {
        super.onPause()
        activityWrapper.dispatch { it.onPause(this) }
        kitInstance?.onEnterBackground()
    }

    override fun onStop() {
        super.onStop()
        activityWrapper.dispatch { it.onStop(this) }
    }

    override fun onDestroy() {
        activityWrapper.dispatch { it.onDestroy(this) }
        bulletContainerView.release()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (!activityWrapper.interceptBackPressed()) super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityWrapper.dispatch { it.onActivityResult(this, requestCode, resultCode, data) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activityWrapper.dispatch { it.onConfigurationChanged(this, newConfig) }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityWrapper.dispatch { it.onRequestPermissionsResult(this, requestCode, permissions, grantResults) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        activityWrapper.dispatch { it.onRestoreInstanceState(this, savedInstanceState) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityWrapper.dispatch { it.onSaveInstanceState(this, outState) }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        activityWrapper.dispatch { it.onWindowFocusChanged(this, hasFocus) }
    }
}
