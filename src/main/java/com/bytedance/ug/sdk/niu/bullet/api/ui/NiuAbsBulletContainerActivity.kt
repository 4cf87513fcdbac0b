/*
 * Container activity that hosts Bullet pages opened by schema and supplies its own title bar,
 * loading view and error view. onCreate fixes portrait orientation, reads the intent URI into uri
 * and config, plays the entry animation and registers the SDK connector's activity delegate, all
 * before the base class starts. Load callbacks then drive shared state: loadError with the error
 * view padding, localChannel for cache clearing, and clearTemplateResourceTimes, which caps how
 * often a failed template load deletes its cached file or Gecko channel directory. The translucent
 * theme is dropped from the second trigger on, and a debug dialog shows where the template came
 * from.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.app.Activity
import android.app.Dialog
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.bytedance.ies.bullet.base.IBulletBase
import com.bytedance.ies.bullet.core.debug.DebugConfiguration
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.bridge.IEvent
import com.bytedance.ies.bullet.core.params.ParamsBundle
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.LynxErrorCode
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.ies.bullet.kit.lynx.export.BulletLynxError
import com.bytedance.ies.bullet.ui.common.AbsBulletContainerActivity
import com.bytedance.ies.bullet.ui.common.BulletContainerView
import com.bytedance.ies.bullet.ui.common.DebugTagTextView
import com.bytedance.ies.bullet.ui.common.container.IBulletActivityDelegate
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent
import com.bytedance.ies.bullet.ui.common.params.CommonParamsBundle
import com.bytedance.ies.bullet.ui.common.utils.StatusBarUtil
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.debug.NiuBulletDebugLeverage
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuBulletSettingsParser
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuImageLruCache
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.bytedance.ug.sdk.niu.bullet.api.utils.TranslucentThemeUtils
import java.io.File

/**
 * Keeps the other three paddings and replaces only the bottom; the debug dialog uses it to space
 * its text.
 */
fun View.setPaddingBottom(bottom: Int) {
    this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, bottom)
}

/**
 * Adapts the SDK's own delegate to Bullet's IBulletActivityDelegate and forwards each lifecycle,
 * result and permission callback to the receiver. Only shouldInterceptBackPressedEvent is not
 * forwarded; it falls back to the interface default.
 */
fun com.bytedance.ug.sdk.niu.api.bullet.adapter.IBulletActivityDelegate.convert(): IBulletActivityDelegate {
    return object : IBulletActivityDelegate {
        override fun shouldInterceptBackPressedEvent(activity: Activity): Boolean {
            return super.shouldInterceptBackPressedEvent(activity)
        }

        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            this@convert.onActivityResult(activity, requestCode, resultCode, data)
        }

        override fun onConfigurationChanged(activity: Activity, newConfig: Configuration?) {
            this@convert.onConfigurationChanged(activity, newConfig)
        }

        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
            this@convert.onCreate(activity, savedInstanceState)
        }

        override fun onDestroy(activity: Activity) {
            this@convert.onDestroy(activity)
        }

        override fun onPause(activity: Activity) {
            this@convert.onPause(activity)
        }

        override fun onRequestPermissionsResult(
            activity: Activity,
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            this@convert.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }

        override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?) {
            this@convert.onRestoreInstanceState(activity, savedInstanceState)
        }

        override fun onResume(activity: Activity) {
            this@convert.onResume(activity)
        }

        override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
            this@convert.onSaveInstanceState(activity, outState)
        }

        override fun onStart(activity: Activity) {
            this@convert.onStart(activity)
        }

        override fun onStop(activity: Activity) {
            this@convert.onStop(activity)
        }

        override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
            this@convert.onWindowFocusChanged(activity, hasFocus)
        }
    }
}

open class NiuAbsBulletContainerActivity : AbsBulletContainerActivity() {

    private var titleBar: NiuTitleBar? = null
    private var titleBarContainer: ViewGroup? = null
    private var loadingView: NiuLoadingView? = null
    private var errorView: NiuErrorView? = null
    /**
     * Set by onLoadFail and cleared by onLoadUriSuccess. onResume uses it to redo the error view's
     * status bar padding.
     */
    private var loadError: Boolean = false
    /**
     * Lynx channel from the last loaded params bundle; clearGeckoChannel needs it to locate the
     * directory to delete.
     */
    private var localChannel: String? = null
    /**
     * Shared by clearCdnFile and clearGeckoChannel, so both kinds of deletion together stop once
     * maxClearTemplateResourceTimes is reached.
     */
    private var clearTemplateResourceTimes: Int = 0

    /**
     * True only when a DebugConfiguration is registered and has both debuggable and
     * showDebugTagView set.
     */
    private fun isDebuggable(): Boolean {
        val config = contextProviderFactory?.provideInstance(DebugConfiguration::class.java)
        return config != null && config.debuggable && config.showDebugTagView
    }

    /**
     * 提供自己的 TitleBar 实现。通过提供的 ViewGroup 可以更改本身的背景/透明度等作为容器而不是作为本身使用。
     */
    override fun provideTitleBar(parent: ViewGroup, uri: Uri): View? {
        // The parent is kept so onLoadFail can hide the whole title bar area, not just the bar.
        titleBarContainer = parent
        titleBar = NiuTitleBar(this).apply {
            setBackListener(View.OnClickListener {
                finish()
            })
        }
        return titleBar
    }

    /**
     * 提供 Loading 时占位的 View
     */
    override fun provideLoadingView(): View? {
        return NiuLoadingView(this).also {
            loadingView = it
        }
    }

    /**
     * 提供加载失败时展示的 View
     */
    override fun provideErrorView(): View? {
        return NiuErrorView(this).apply {
            setBackListener(View.OnClickListener {
                finish()
            })
            // Reload reuses the current uri and provider factory, so it repeats the same load that
            // failed.
            setReloadListener(View.OnClickListener {
                loadUri(uri, contextProviderFactory)
            })
        }.also {
            errorView = it
        }
    }

    override fun onInitUI() {
        if (NiuBulletEnv.getDepend()?.provideCommonDepend() == null) {
            BulletLogger.e("depend not initialized, exit now")
            finish()
        }
        super.onInitUI()
        // Falls back to 1000 ms when no UI depend or delay is available.
        val loadingDelayTime = NiuBulletEnv.getDepend()?.provideUiDepend()?.getLoadingViewDelayShowMs() ?: 1000L
        bulletContainerView.setLoadingDelay(loadingDelayTime)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Lynx callbacks feed this activity. The first painted screen counts toward dropping the
        // translucent theme, and a received error goes through the default handling and then
        // handleLoadFail for cache clearing.
        bulletContainerView.providerFactory.registerHolder(
            ILynxClientDelegate::class.java,
            object : ILynxClientDelegate.Base() {

                override fun onFirstScreen(instance: ILynxKitContainerApi) {
                    disableTranslucent()
                }

                override fun onReceivedError(instance: ILynxKitContainerApi, error: BulletLynxError) {
                    super.onReceivedError(instance, error)
                    handleLoadFail(error)
                }
            }
        )
        // hideNavBar comes from hide_nav_bar=0 in the inner URL; the root then gets a white
        // background.
        if (config.hideNavBar) {
            rootLayout.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to a page whose load failed reapplies the status bar setting and the error
        // view padding.
        if (loadError) {
            doOnErrorViewVisible()
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        disableTranslucent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation, uri and config are set before super.onCreate. config is lateinit and is
        // read by startActivityAnim, onInitUI and finish.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val data = intent?.data
        if (data != null) {
            uri = data
        } else {
            BulletLogger.e("uri is null")
        }
        config = NiuActivityConfig.convert(uri.toString())
        startActivityAnim()
        // Wrapped by convert so the SDK's delegate receives the activity callbacks that
        // activityWrapper dispatches.
        NiuSDKApiManager.getInstance().bulletNiuConnector?.activityDelegate?.let {
            activityWrapper.registerDelegate(it.convert())
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Read once from the bullet experiments settings, with a default of 1000 ms. It is used only
     * by the pre-Lollipop fallback in startActivityAnim.
     */
    private val delayDisableTranslucentTheme: Long by lazy {
        NiuBulletSettingsParser.getBulletExperiments()
                ?.get("delay_disable_translucent_theme")
                ?.asLong ?: 1000L
    }

    /**
     * Read once from the experiments settings, with a default of 3. It is the combined limit on
     * template cache deletions for one activity.
     */
    private val maxClearTemplateResourceTimes: Int by lazy {
        NiuBulletSettingsParser.getBulletExperiments()
                ?.get("max_clear_template_resource_times")
                ?.asInt ?: 3
    }

    @Suppress("DEPRECATION")
    private fun startActivityAnim() {
        // The custom enter animation applies only with a non-empty schema and a non-zero resource
        // id. With ANIMA_NULL, overridePendingTransition is not called.
        if (config.schema.isNotNullOrEmpty()) {
            if (config.animIn != NiuActivityConfig.ANIMA_NULL) {
                overridePendingTransition(config.animIn, 0)
            }
        }
        // onEnterAnimationComplete exists only from Lollipop on, so on older versions a delayed
        // call stands in as the second translucent trigger.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Handler().postDelayed({
                disableTranslucent()
            }, delayDisableTranslucentTheme)
        }
    }

    @Suppress("DEPRECATION")
    private fun finishActivityAnim() {
        if (config.schema.isNotNullOrEmpty()) {
            if (config.animOut != NiuActivityConfig.ANIMA_NULL) {
                overridePendingTransition(0, config.animOut)
            }
        }
    }

    /**
     * The exit animation is set right after super.finish, which is when overridePendingTransition
     * applies to closing.
     */
    override fun finish() {
        super.finish()
        finishActivityAnim()
    }

    /**
     * Skips finishActivityAnim, so no custom exit transition is set.
     */
    fun finishWithoutAnim() {
        super.finish()
    }

    override fun onLoadParamsSuccess(instance: IKitInstanceApi, uri: Uri, param: ParamsBundle) {
        super.onLoadParamsSuccess(instance, uri, param)
        if (param is CommonParamsBundle) {
            param.title.value?.let {
                titleBar?.setTitleIfMissing(it)
            }
        }
        // Remembered so a later template load failure can clear this channel's cached files.
        if (param is LynxKitParamsBundle) {
            localChannel = param.channel.value
        }
    }

    override fun onLoadKitInstanceSuccess(
        viewComponents: List<ViewComponent<out View>>,
        uri: Uri,
        instance: IKitInstanceApi,
        isNewInstance: Boolean
    ) {
        super.onLoadKitInstanceSuccess(viewComponents, uri, instance, isNewInstance)
        // Turned off once the kit view is attached, so the root does not pad itself for system
        // window insets.
        rootLayout.fitsSystemWindows = false
    }


    override fun onLoadUriSuccess(view: View, uri: Uri, instance: IKitInstanceApi) {
        // When isDebuggable holds, tapping the debug tag opens BulletDebugDialog for this uri and
        // instance.
        if (isDebuggable()) {
            findDebugTagView(view)?.setOnClickListener {
                BulletDebugDialog(view.context, uri, instance).show()
            }
        }
        super.onLoadUriSuccess(view, uri, instance)
        loadError = false
    }

    /**
     * Hides the whole title bar container and pads the error view below the status bar. It also
     * counts as a trigger for dropping the translucent theme.
     */
    override fun onLoadFail(uri: Uri, e: Throwable) {
        super.onLoadFail(uri, e)
        loadError = true
        titleBarContainer?.visibility = View.GONE
        doOnErrorViewVisible()
        disableTranslucent()
    }

    /**
     * The first disableTranslucent call only arms this flag, and each later call converts the
     * activity to opaque. For example, with onFirstScreen and then onEnterAnimationComplete, the
     * first call sets the flag and the second converts.
     */
    private var canDisableTranslucentTheme = false
    private fun disableTranslucent() {
        if (canDisableTranslucentTheme) {
            TranslucentThemeUtils.convertActivityFromTranslucent(this)
        }
        canDisableTranslucentTheme = true
    }

    override val bulletCoreProvider: IBulletBase by lazy {
        NiuBulletBase.coreProvider
    }

    /**
     * Only template-load errors trigger cleanup, chosen by where the template came from. Asset
     * templates are kept, the update, update_reject and file sources clear the whole Gecko channel
     * directory, and surl and surl_cache delete only the failed file. Any other source or error
     * code does nothing.
     */
    private fun handleLoadFail(bulletLynxError: BulletLynxError?) {
        if (bulletLynxError != null && bulletLynxError.errorCode == LynxErrorCode.LYNX_ERROR_CODE_LOAD_TEMPLATE) {
            when (bulletLynxError.templateLoadFrom) {
                "asset" -> {
                    // built-in templates are left untouched
                }
                "update",
                "update_reject",
                "file" -> clearGeckoChannel()
                "surl",
                "surl_cache" -> {
                    bulletLynxError.templateFilePath?.let { clearCdnFile(it) }
                }
            }
        }
    }

    private fun clearCdnFile(templateFilePath: String) {
        // Shared cap: with the default limit of 3, after three deletions of either kind, later
        // failures leave files in place.
        if (clearTemplateResourceTimes >= maxClearTemplateResourceTimes) {
            return
        }
        val enableClearCdnFile = NiuBulletSettingsParser.getBulletExperiments()
                ?.get("load_failed_clear_cdn_file")
                ?.asBoolean

        // A missing setting counts as enabled; only an explicit false stops the deletion.
        if (enableClearCdnFile == false) {
            BulletLogger.d("load_failed_clear_cdn_file not enabled")
            return
        }
        // Counts every attempt that does not throw. File.delete reports failure by returning false
        // rather than by throwing.
        runCatching {
            File(templateFilePath).delete()
            BulletLogger.d("clearCdnFile success, path=$templateFilePath")
            clearTemplateResourceTimes++
        }
    }

    private fun clearGeckoChannel() {
        if (clearTemplateResourceTimes >= maxClearTemplateResourceTimes) {
            return
        }
        val enableClearGeckoChannel = NiuBulletSettingsParser.getBulletExperiments()
                ?.get("load_failed_clear_gecko_channel")
                ?.asBoolean
        if (enableClearGeckoChannel == false) {
            BulletLogger.d("load_failed_clear_gecko_channel not enabled")
            return
        }
        // Without a channel recorded by onLoadParamsSuccess there is no directory to locate.
        if (localChannel.isNullOrEmpty()) {
            BulletLogger.d("clearGeckoChannel failed!! channel is null")
            return
        }

        val channelPath = NiuGeckoHelper.getChannelDirPath(localChannel!!)
        BulletLogger.d("clear channelPath=" + channelPath)
        // Deletes the channel directory tree only if it exists; a missing directory is neither
        // deleted nor counted.
        File(channelPath).takeIf { it.exists() }?.let {
            runCatching {
                it.deleteRecursively()
                BulletLogger.d("clearGeckoChannel success")
                clearTemplateResourceTimes++
            }
        }
    }

    /**
     * Sets the status bar, then waits for layout via post so rootLayout.paddingTop is current. If
     * the root is already padded at the top, the error view gets no padding; otherwise it is
     * padded by the status bar height.
     */
    private fun doOnErrorViewVisible() {
        StatusBarUtil.trySetStatusBar(this, window, true)
        rootLayout.post {
            if (rootLayout.paddingTop > 0) {
                errorView?.setPadding(0, 0, 0, 0)
            } else {
                errorView?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
            }
        }
    }

    /**
     * Climbs from the loaded view to the nearest BulletContainerView (or the view itself), then
     * returns its first direct DebugTagTextView child. Returns null if either is absent.
     */
    private fun findDebugTagView(seedView: View): View? {
        var container = seedView
        while (container !is BulletContainerView && container.parent != null) {
            container = container.parent as View
        }
        if (container is BulletContainerView) {
            var debugTagView: DebugTagTextView? = null
            for (i in 0 until container.childCount) {
                if (container.getChildAt(i) is DebugTagTextView) {
                    debugTagView = (container.getChildAt(i) as DebugTagTextView)
                    break
                }
            }
            return debugTagView
        }
        return null
    }

    /**
     * Dialog that lists where the Lynx template was loaded from, looked up by path in
     * NiuBulletDebugLeverage.
     */
    class BulletDebugDialog(
        context: Context,
        val uri: Uri,
        val kitInstance: IKitInstanceApi
    ) : Dialog(
        context,
    ) {
        companion object {
            private const val MAX_HEIGHT_DP = 300f
            private const val MIN_WIDTH_DP = 200f
            private const val INFO_TEXT_SIZE = 16f
        }

        private val infoTextColor: Int by lazy {
            Color.GREEN
        }
        private val infoTextMarginBottom: Int by lazy {
            UIUtils.dip2Px(context, 5f).toInt()
        }
        /**
         * Vertical column with 10dp padding, at least MIN_WIDTH_DP (200dp) wide and MAX_HEIGHT_DP
         * (300dp) tall.
         */
        private val containerView by lazy {
            LinearLayout(context).also {
                it.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.orientation = LinearLayout.VERTICAL
                val paddingSize = UIUtils.dip2Px(context, 10f).toInt()
                it.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
                it.minimumWidth = UIUtils.dip2Px(context, MIN_WIDTH_DP).toInt()
                it.minimumHeight = UIUtils.dip2Px(context, MAX_HEIGHT_DP).toInt()
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(containerView)
            addResourceInfo()
        }

        private fun addResourceInfo() {
            val textView = prepareTextView()
            containerView.addView(textView)

            // fill text
            val text = StringBuilder()
            text.appendLine("--- 资源信息 ---")
            // Non-Lynx kits get a single notice line and no record lookup.
            if (kitInstance.paramsBundle !is LynxKitParamsBundle) {
                text.append("目前只支持 Lynx 的资源信息展示")
                textView.text = text.toString()
                return
            }
            // Prefers the outer uri's path. When that is blank, it uses the path of the surl
            // query, which can be null and is then looked up as null.
            val path = if (uri.path.isNullOrBlank()) {
                uri.getQueryParameter("surl")?.let {
                    Uri.parse(it)?.path
                }
            } else {
                uri.path
            }
            val record = NiuBulletDebugLeverage.getResourceLoadRecord(path)
            if (record != null) {
                text.appendLine(
                    "来源: " + (record.scheme?.let {
                        // The label is computed inside the appendLine argument, so for local_file
                        // the channel version line is appended before the source line.
                        when (it) {
                            "http", "https" -> {
                                "网络"
                            }
                            "local_file" -> {
                                val paramsBundle = kitInstance.paramsBundle as LynxKitParamsBundle
                                val channel = paramsBundle.channel.value
                                channel?.let {
                                    val version = NiuGeckoHelper.getLatestChannelVersion(channel)
                                    text.appendLine("Channel $channel 版本: $version")
                                } ?: run {
                                    text.appendLine("Channel 版本: 加载失败")
                                }
                                "本地(内置)文件/Gecko"
                            }
                            "assets" -> {
                                "Assets"
                            }
                            else -> "未知"
                        }
                    } ?: "未知")
                ).appendLine("加载文件时使用的 Uri: $record")
            } else {
                text.append("加载失败")
            }
            textView.text = text.toString()
        }

        private fun prepareTextView() = TextView(context).apply {
            textSize = INFO_TEXT_SIZE
            setTextColor(infoTextColor)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPaddingBottom(infoTextMarginBottom)
        }

    }

    /**
     * Sends the kit instance an onBackPressed event with null params before the default back
     * handling runs.
     */
    override fun onBackPressed() {
        contextProviderFactory?.provideInstance(IKitInstanceApi::class.java)
            ?.onEvent(object : IEvent {
                override val name: String
                    get() = "onBackPressed"
                override val params: Any?
                    get() = null
            })
        super.onBackPressed()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        trimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
    }

    /**
     * Only TRIM_MEMORY_COMPLETE, whether reported directly or passed on from onLowMemory, empties
     * the image cache. Lower levels are only logged, and cache errors are swallowed.
     */
    private fun trimMemory(level: Int) {
        BulletLogger.e("memory", "start to trim memory on level: $level")
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            runCatching {
                NiuImageLruCache.trimAll()
            }
        }
    }

    /**
     * Both are set in onCreate before super.onCreate; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uri: Uri
    private lateinit var config: NiuActivityConfig
}
