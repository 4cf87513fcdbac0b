/*
 * Hosts a Bullet web or Lynx page in a dialog fragment, inside one of three sheet layouts chosen
 * by config.mode. createPopup stores the arguments in fields. onViewCreated posts initContainer so
 * it runs once the root is measured; initContainer starts the load and attaches the sheet at once
 * unless silentLoad is positive. When silentLoad is positive, the dialog stays untouchable: mode 1
 * attaches the sheet on Lynx load success, and mode 2 schedules a dismiss after timeoutMillis. The
 * companion list holds popups that loaded successfully, and config.triggerOrigin with
 * lastContainerID decides how the previous popup is paused, resumed or hidden. onDestroy notifies
 * the page, unregisters the popup and restores the status bar.
 */
package com.ss.android.ugc.aweme.bullet.config

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

import com.bytedance.ies.bullet.core.debug.DebugConfiguration
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.bridge.IEvent
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.params.ParamsBundle
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.api.BaseLynxKitParamsBuilder
import com.bytedance.ies.bullet.kit.web.param.BaseWebKitParamsBuilder
import com.bytedance.ies.bullet.ui.common.BulletContainerView
import com.bytedance.ies.bullet.ui.common.DebugTagTextView
import com.bytedance.ies.bullet.ui.common.IBulletContainer
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent
import com.bytedance.ies.bullet.ui.common.utils.StatusBarUtil
import com.bytedance.ug.sdk.niu.api.bullet.ui.NiuImmersiveAppCompatDialog
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.parseChannelBundlePath
import com.bytedance.ug.sdk.niu.bullet.api.ui.KeyBoardController
import com.bytedance.ug.sdk.niu.bullet.api.ui.KeyboardStyle
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBottomSheetConfig
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBottomSheetLayout
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBottomUpConfig
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBottomUpLayout
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuCenterSheetConfig
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuCenterSheetLayout
import com.bytedance.ug.sdk.niu.bullet.api.ui.TriggerOriginController
import com.bytedance.ug.sdk.niu.bullet.api.utils.KeyboardUtils
import com.ss.android.ugc.aweme.bullet.api.IBulletService
import com.ss.android.ugc.aweme.bullet.loading.LoadingView
import com.ss.android.ugc.aweme.bullet.ui.ResourceInfoDialog
import com.ss.android.ugc.aweme.bullet.utils.NiuBulletLogger2
import com.ss.android.ugc.aweme.framework.services.ServiceManager

import org.json.JSONObject

class BulletPopupFragment : AppCompatDialogFragment() {

    /**
     * Entries are added in onLoadUriSuccess and removed in onDestroy, so the last entry is the
     * most recently loaded popup that is still alive.
     */
    companion object BulletDialogManager {
        //保存所有正在弹出层栈里面的BulletDialogFragment
        private val activeDialogs = mutableListOf<BulletPopupFragment>()

        /**
         * The arguments live only in fields, not in the fragment's Bundle. A fragment recreated by
         * the system therefore has act and config uninitialized, which onViewCreated detects and
         * answers by dismissing.
         */
        fun createPopup(
            act: Activity,
            config: PanelConfig,
            callback: ((String) -> Unit)?,
            lifecycle: LifecycleListener?
        ): BulletPopupFragment =
            BulletPopupFragment().apply {
                assignArguments(act, config, callback, lifecycle)
            }

        fun findByContainerId(containerID: String): BulletPopupFragment? {
            // Returns the first match by kit session id. Popups that have not loaded report an
            // empty id from getContainerId.
            return activeDialogs.firstOrNull { it.getContainerId() == containerID }
        }

        fun register(controller: BulletPopupFragment) {
            // There is no duplicate check; one load success adds one entry.
            activeDialogs += controller
        }

        fun unregister(controller: BulletPopupFragment) {
            // After removal, the new last entry gets onPopupRestored, which pauses it only when
            // its own triggerOrigin is 3.
            activeDialogs -= controller
            activeDialogs.lastOrNull()?.onPopupRestored()
        }
    }

    private lateinit var act: Activity
    private lateinit var config: PanelConfig
    private var urlCallback: ((String) -> Unit)? = null
    private var listener: LifecycleListener? = null

    /**
     * Created by initContainer; it is the view that gets wrapped into the sheet and released 100
     * ms after destroy.
     */
    private var containerView: BulletContainerView? = null
    /**
     * Both this and lifecycle point to the same sheet wrapper and stay null until
     * addContainerContent runs, so keyboard and lifecycle calls made before that do nothing.
     */
    private var scrollListener: KeyBoardController? = null
    /**
     * Set on load success; getContainerId and the foreground and background forwarding depend on
     * it.
     */
    private var kitInstance: IKitInstanceApi? = null
    private var lifecycle: TriggerOriginController? = null
    /**
     * Run at most once when a sheet reports a close that is not a dismiss, then cleared.
     */
    private var closeCallback: (() -> Unit)? = null
    /**
     * The status bar light flag as it was before this popup changed it, restored in onDestroy;
     * null means nothing to restore.
     */
    private var statusBarLightMode : Boolean? = null
    private var loaded = false

    /**
     * A single FrameLayout per fragment, built on first use. It needs context, so it can only be
     * used after attach; it is the fragment's root and the parent of the sheet wrapper.
     */
    private val layoutLazy = lazy {
        FrameLayout(context!!).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    private fun assignArguments(
        activity: Activity,
        config: PanelConfig,
        urlCallback: ((String) -> Unit)?,
        listener: LifecycleListener?
    ) {
        this.act = activity
        this.config = config
        this.urlCallback = urlCallback
        this.listener = listener
    }

    private fun getLayout() = layoutLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Guards against the recreated-without-arguments case described at createPopup.
        if (!::act.isInitialized || !::config.isInitialized) {
            NiuBulletLogger2.logDebug("act or config is not initialized, dismiss dialog fragment")
            dismissAllowingStateLoss()
            return
        }

        // Posting delays the call until layout, so width and height are the measured root size
        // used to clamp the sheet.
        view.post { initContainer(view.width, view.height) }

        if (config.silentLoad <= 0) {
            styleView(view)
        } else {
            // FLAG_NOT_TOUCHABLE lets touches pass to the windows behind the still-invisible popup
            // while it loads silently.
            dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            if (config.silentLoad == 2) {
                // The task is removed in onDestroy, so an earlier close cancels the 15-second
                // dismiss.
                handler.postDelayed(dismissTask, timeoutMillis)
            }
        }
    }

    /**
     * Runs when the popup becomes visible, either directly or from ensureContainer.
     * restorePreviousPopup is called here so the previous popup reacts only once this one is
     * actually shown, and the untouchable flag is cleared last.
     */
    private fun styleView(view: View) {
        view.setBackgroundColor(Color.parseColor(config.maskColor))
        listenKeyboardHeight()
        restorePreviousPopup()
        // The lambda parameter shadows the field; the field receives the window's current
        // light-status-bar state before the configured one is applied. Below API 23 the field
        // stays null, so onDestroy restores nothing.
        config.statusFontDark?.let { statusBarLightMode ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val lightMode = getActivity()?.window?.let {
                    (it.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                this.statusBarLightMode = lightMode
                StatusBarUtil.trySetStatusBar(getActivity(), getActivity()?.window, statusBarLightMode)
            }
        }
        dialog!!.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : NiuImmersiveAppCompatDialog(context!!) {
            /**
             * Back presses are swallowed unless closeByBack is set.
             */
            override fun onBackPressed() {
                if(config.closeByBack) {
                    super.onBackPressed()
                }
            }
        }.apply { ownerActivity = getActivity() }
    }

    override fun onDestroy() {
        super.onDestroy()

        if(!::act.isInitialized || !::config.isInitialized) {
            NiuBulletLogger2.logDebug("act or config is not initialized, dismiss dialog fragment")
            return
        }
        // Tells the page that the panel is closing, including its containerID, before the
        // container is released.
        if(kitInstance != null) {
            kitInstance!!.onEvent(object : IEvent {
                override val name = "notification"
                override val params = JSONObject().apply {
                    put("data", JSONObject().apply { put("containerID", getContainerId()) })
                    put("eventName", "onClosePanel")
                }
            })
        }
        // The release waits 100 ms, so the container outlives this call briefly.
        releaseContainerDelayed()
        // Unregistering first lets the new top popup react in onPopupRestored;
        // suspendPreviousPopup then acts on lastContainerID for triggerOrigin 1.
        BulletDialogManager.unregister(this)
        suspendPreviousPopup()
        statusBarLightMode?.let {
            StatusBarUtil.trySetStatusBar(getActivity(), getActivity()?.window, it)
        }
        listener?.onHide()
        handler.removeCallbacks(dismissTask)
    }

    override fun dismiss() {
        Log.e("popup", "niuBulletDialogFragment::dismiss")
        // Hides the soft keyboard while the dialog window still exists; the dismiss itself always
        // allows state loss.
        dialog?.window?.let(::focusKeyboardTarget)//确保软键盘在dialog关闭前收起
        super.dismissAllowingStateLoss()
    }

    /**
     * Commits allowing state loss.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // The transaction is committed with state loss allowed, so show can be called after
        // onSaveInstanceState without throwing.
        Log.e("popup", "niuBulletDialogFragment::show")
        manager.let {
            it.beginTransaction().also {
                it.add(this, tag)
                it.commitAllowingStateLoss()
            }
        }
    }

    fun getContainerId(): String {
        // Empty until a load succeeds.
        return kitInstance?.sessionInfo?.id ?: ""
    }

    private fun restorePreviousPopup() {
        // Origin 0 calls dismissForever on the previous popup's sheet, origin 3 calls
        // hideAndWaitResume on it and clears its closeCallback, and any other origin leaves it
        // alone.
        when (config.triggerOrigin) {
            0 -> BulletDialogManager.findByContainerId(config.lastContainerID)?.resumeLifecycle()
            3 -> BulletDialogManager.findByContainerId(config.lastContainerID)?.setCloseCallback()
        }
    }

    private fun suspendPreviousPopup() {
        if (config.triggerOrigin == 1) {
            BulletDialogManager.findByContainerId(config.lastContainerID)?.pauseLifecycle()
        }
    }

    /**
     * Called from unregister on the popup that becomes last in the list.
     */
    fun onPopupRestored() {
        if (config.triggerOrigin == 3) {
            pauseLifecycle()
        }
    }

    fun resumeLifecycle() {
        lifecycle?.dismissForever()
    }

    private fun pauseLifecycle() {
        lifecycle?.resumeWhenBack()
    }

    /**
     * The default null clears any stored callback before hiding.
     */
    fun setCloseCallback(callback: (() -> Unit)? = null) {
        closeCallback = callback
        lifecycle?.hideAndWaitResume()
    }

    private fun listenKeyboardHeight() {
        if (!config.listenKeyboard) {
            return
        }

        dialog?.window?.let {
            KeyboardUtils.registerSoftInputChangedListener(
                it,
                object : KeyboardUtils.OnSoftInputChangedListener {
                    override fun onSoftInputChanged(height: Int) {
                        // A positive height is treated as keyboard shown; for example 0 reports
                        // hidden with height 0.
                        scrollListener?.onKeyBoardChange(height > 0, height)
                    }
                })
        }
    }

    private fun initContainer(width: Int, height: Int) {
        // The container is always created, so loading starts even in silent mode; only the
        // attachment is deferred, to ensureContainer.
        createContainer().also {
            containerView = it
            if (config.silentLoad <= 0) {
                addContainerContent(it, width, height)
            }
        }
    }

    /**
     * width and height are the root's. Modes 1, 2 and 3 treat a non-positive config size as full
     * size. For example, width 0 gives 1080 on a 1080-wide root, and width 1200 is clamped to 1080.
     */
    private fun addContainerContent(view: BulletContainerView?, width: Int, height: Int) {
        if (view == null) {
            return
        }

        when (config.mode) {
            // Unlike the other modes, this one takes the minimum without a positive check, so a
            // config width of 0 gives width 0.
            0 -> {
                getLayout().addView(
                    NiuCenterSheetLayout.wrap(
                        view.context,
                        view,
                        NiuCenterSheetConfig(
                            keyboardOnStyle = config.keyboardStyle?.let {
                                // "top" wins over "bottom"; for example {"top":20,"bottom":10}
                                // gives KeyboardStyle("top", 20). A JSON object with neither key
                                // gives the default style.
                                when {
                                    it.has("top") -> KeyboardStyle(
                                        "top",
                                        it.optInt("top")
                                    )
                                    it.has("bottom") -> KeyboardStyle(
                                        "bottom",
                                        it.optInt("bottom")
                                    )
                                    else -> KeyboardStyle()
                                }
                            } ?: KeyboardStyle(),
                            keyboardOffStyle = config.style?.let {
                                when {
                                    it.has("top") -> KeyboardStyle("top", it.optInt("top"))
                                    it.has("bottom") -> KeyboardStyle("bottom", it.optInt("bottom"))
                                    else -> KeyboardStyle()
                                }
                            } ?: KeyboardStyle(),
                            cancelable = config.closeByMask,
                            showClose = config.showClose,
                            width = Math.min(config.width, width),
                            height = Math.min(config.height, height)
                        )
                    ) { dismiss() }.also {
                        scrollListener = it
                        lifecycle = it
                    }
                )
            }

            // Both modes share NiuBottomUpLayout; the second argument is true only for mode 3.
            1,
            3 -> {
                getLayout().addView(
                    NiuBottomUpLayout.wrap(
                        view.context,
                        view,
                        NiuBottomUpConfig(
                            config.closeByMask,
                            config.mode == 3,
                            height, width,
                            if (config.width > 0) Math.min(config.width, width) else width,
                            if (config.height > 0) Math.min(config.height, height) else height
                        )
                    ) {
                        // true means the sheet wants the dialog closed; false runs the pending
                        // closeCallback once.
                        if (it) {
                            dismiss()
                        } else {
                            closeCallback?.invoke()
                            closeCallback = null
                        }
                    }.also {
                        scrollListener = it
                        lifecycle = it
                    }
                )
            }

            2 -> {
                getLayout().addView(
                    NiuBottomSheetLayout.wrap(
                        view.context,
                        view,
                        NiuBottomSheetConfig(
                            cancelable = config.closeByMask,
                            worldWidth = width,
                            worldHeight = height,
                            touchLimit = config.touchLimit,
                            peekWidth = if (config.width > 0) Math.min(config.width, width) else width,
                            peekHeight = if (config.height > 0) Math.min(config.height, height) else height
                        )
                    ) {
                        if (it) {
                            dismiss()
                        } else {
                            closeCallback?.invoke()
                            closeCallback = null
                        }
                    }.also {
                        scrollListener = it
                        lifecycle = it
                    }
                )
            }
        }

        // Runs for every mode, including an unknown mode that adds nothing.
        listener?.onShow()
    }

    private fun buildArguments(s: String): Bundle {
        val args = Bundle()
        // The extras are passed as the "initial_data" string; a schema query parameter of the same
        // name, copied later in createContainer, overwrites it.
        args.putString("initial_data", s)
        return args
    }

    /**
     * The channel and bundle path come from the inner URL, which is also added as "surl". Every
     * outer query key except "url" is copied with its first value; for example outer
     * "?url=A&height=300" adds surl=A and height=300.
     */
    fun buildLynxUri(innerUrl: String, outerUrl: String): Uri {
        val uri = Uri.parse(innerUrl)
        val builder = BaseLynxKitParamsBuilder()
        uri.parseChannelBundlePath { channel, bundle, _ ->
            builder.setChannel(channel)
            builder.setBundlePath(bundle)
        }
        val newBuilder = builder.createBuilder()
        newBuilder.appendQueryParameter("surl", innerUrl)
        val outerUri = Uri.parse(outerUrl)
        outerUri?.queryParameterNames?.forEach { key ->
            if (key != "url") {
                newBuilder.appendQueryParameter(key, outerUri.getQueryParameter(key))
            }
        }
        return newBuilder.build()
    }

    /**
     * Rebuilds the query so that only "url" is replaced by params. If params is empty, "url" is
     * dropped, and if s has no "url" key, params is never added. Repeated keys keep only their
     * first value; for example "?url=A&b=1" with P gives "?url=P&b=1".
     */
    fun appendInnerUrl(s: String?, params: String?): String? {
        if (TextUtils.isEmpty(s)) {
            return s
        }
        val uri = Uri.parse(s)
        val names = uri.queryParameterNames
        val builder = uri.buildUpon().clearQuery()
        for (p in names) {
            if ("url" == p) {
                if (!TextUtils.isEmpty(params)) {
                    builder.appendQueryParameter(p, params)
                }
            } else {
                builder.appendQueryParameter(p, uri.getQueryParameter(p))
            }
        }
        return builder.build().toString()
    }

    fun getInnerUrl(uri: Uri): String? = uri.getQueryParameter("url")

    private fun resolveSchemaUrl(s: String): String? {
        val uri = Uri.parse(s)
        // Falls back to "surl" when "url" is absent.
        val innerUrl = getInnerUrl(uri) ?: uri.getQueryParameter("surl")
        if (innerUrl.isNullOrBlank()) {
            return ""
        }
        // For an unknown host the replacement is null, which appendInnerUrl treats as empty, so
        // the "url" parameter is removed.
        return appendInnerUrl(
            s, when(uri.host) {
                "webview_popup" -> BaseWebKitParamsBuilder(Uri.parse(innerUrl)).createBuilder().build().toString()
                "lynx_popup" -> buildLynxUri(innerUrl, s).toString()
                else -> null
            })
    }
    //创建Bullet 容器
    private fun createContainer(): BulletContainerView {
        val view = BulletContainerView(act)
        // Binds the core provider taken from the service registry.
        view.bind(ServiceManager.get().getService(IBulletService::class.java).bulletCoreProvider)
        val args = buildArguments(config.extras.toString())
        val uri = Uri.parse(resolveSchemaUrl(config.schema))
        view.setLoadingView(LoadingView(view.context))//加载中等待
        val delegate = PopupLoadCallback(view, this)

        val providerFactory = ContextProviderFactory()
        providerFactory.registerHolder(ILynxClientDelegate::class.java, object : ILynxClientDelegate.Base() {
            // Enters the foreground only if the dialog is showing; when kitInstance is not yet
            // set, the call is skipped.
            override fun onRuntimeReady(instance: ILynxKitContainerApi) {
                getLayout().post {
                    if (dialog!!.isShowing) {
                        kitInstance?.onEnterForeground()
                    }
                }
            }

            override fun onLoadSuccess(instance: ILynxKitContainerApi) {
                // Only silentLoad 1 attaches on success; silentLoad 2 is left to the timeout task.
                if (config.silentLoad == 1) {
                    ensureContainer()
                }
            }

            override fun onLoadFailed(instance: ILynxKitContainerApi, s: String?) {
                dismiss()
            }

            override fun onFirstLoadPerfReady(instance: ILynxKitContainerApi, perf: JSONObject?) {}

            override fun onFirstScreen(instance: ILynxKitContainerApi) {}

            override fun onPageStart(instance: ILynxKitContainerApi, url: String?) {}

            override fun onPageUpdate(instance: ILynxKitContainerApi) {}

            override fun onReceivedError(instance: ILynxKitContainerApi, error: String?) {}

            override fun onUpdatePerfReady(instance: ILynxKitContainerApi, perf: JSONObject?) {}
        })

        try {
            // Schema query values are added after "initial_data", then extraBundle overwrites any
            // keys it shares with them, and "is_lynx_popup" is set last.
            val sourceUri = Uri.parse(config.schema)
            sourceUri?.queryParameterNames?.forEach {
                args.putString(it, sourceUri.getQueryParameter(it))
            }
            config.extraBundle?.let { args.putAll(it) }
            args.putBoolean("is_lynx_popup", true)
        } catch (e: Exception) {
              Log.e("popup", "exception")
              e.printStackTrace()
        }

        view.loadUri(uri, args, providerFactory, delegate)
        return view
    }

    private fun ensureContainer() {
        // A container that already has a parent is attached, so a repeated success does nothing.
        if (containerView?.parent != null) {
            return
        }

        view?.let { root ->
            root.post {
                styleView(root)
                addContainerContent(containerView, root.width, root.height)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume and pause to the loaded page.
        kitInstance?.onEnterForeground()
    }

    override fun onPause() {
        super.onPause()
        kitInstance?.onEnterBackground()
    }

    private fun releaseContainerDelayed() {
        Handler().postDelayed({ containerView?.release() }, 100)
    }

    private fun focusKeyboardTarget(window: Window) {
        // Hiding the keyboard needs a window token. With no focused view, a zero-size EditText
        // tagged "keyboardTagView" is reused or added at decor index 0 and focused.
        var focusedView = window.currentFocus

        if (focusedView == null) {
            val decors = window.decorView
            focusedView = decors.findViewWithTag("keyboardTagView")

            if (focusedView == null) {
                focusedView = EditText(window.context)
                focusedView.tag = "keyboardTagView"
                (decors as ViewGroup).addView(focusedView, 0, 0)
            }

            focusedView.requestFocus()
        }

        hideKeyboard(focusedView)
    }

    private fun hideKeyboard(v: View) {
        val inputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, which is also
     * where dismissTask runs.
     */
    private val handler = Handler()
    private val dismissTask = Runnable { dismiss() }
    /**
     * 15 × 1000 = 15000 ms before a silentLoad 2 popup is dismissed.
     */
    private val timeoutMillis = 15 * 1000L

    /**
     * Receives the load result of the container built in createContainer and updates the fragment
     * that owns it.
     */
    private inner class PopupLoadCallback(private val containerView: BulletContainerView, private val fragment: BulletPopupFragment) : IBulletContainer.LoadUriDelegate {
        /**
         * Both debuggable and showDebugTagView must be true; a missing DebugConfiguration counts
         * as off.
         */
        private fun isDebugTagEnabled() =
            containerView.providerFactory.provideInstance(DebugConfiguration::class.java)
                ?.run { debuggable && showDebugTagView } ?: false

        override fun onLoadStart(uri: Uri) {}

        override fun onLoadUriSuccess(
            view: View,
            uri: Uri,
            instance: IKitInstanceApi
        ) {
            // kitInstance is set before register and urlCallback, so findByContainerId can match
            // this popup and the callback receives the real session id.
            fragment.kitInstance = instance
            fragment.loaded = true

            BulletDialogManager.register(fragment)
            fragment.urlCallback?.invoke(fragment.getContainerId())

            //debug tag
            if (isDebugTagEnabled()) {
                findDebugTagView(containerView)?.setOnClickListener {
                    ResourceInfoDialog(view.context, uri, instance).show()
                }
            }
        }

        override fun onLoadFail(uri: Uri, e: Throwable) {
            // The callback receives an empty id, and onDismiss is called before dismiss.
            fragment.urlCallback?.invoke("")
            NiuBulletLogger2.logDebug("loadFail " + uri)
            fragment.listener?.onDismiss()
            fragment.loaded = true
            fragment.dismiss()
        }

        override fun onLoadParamsSuccess(
            instance: IKitInstanceApi,
            uri: Uri,
            param: ParamsBundle
        ) {
        }

        override fun onLoadKitInstanceSuccess(
            viewComponents: List<ViewComponent<out View>>,
            uri: Uri,
            instance: IKitInstanceApi,
            result: Boolean
        ) {
        }
        private fun findDebugTagView(view: BulletContainerView): View? {
            // Only direct children are searched, and the first DebugTagTextView found is returned.
            for (i in 0 until view.childCount) {
                if (view.getChildAt(i) is DebugTagTextView) {
                    return view.getChildAt(i) as DebugTagTextView?
                }
            }
            return null
        }
    }
}
