/*
 * Hosts a web-style panel inside a full-screen dialog and coordinates it with other such panels. A
 * caller builds the fragment through createDialogFragment and shows it. Once the root view is laid
 * out, the fragment builds a container view that loads the panel schema. Once loading succeeds,
 * the fragment joins a shared stack of panels, so panels can find each other by container ID and
 * hide, resume or close one another. The silentLoad setting decides when the panel is shown. At
 * zero or below, the panel appears as soon as the view is laid out. Otherwise it waits for a load
 * or popup-ready signal, or for a 15-second timeout that dismisses it.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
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
import com.bytedance.ies.bullet.ui.common.BulletContainerView
import com.bytedance.ies.bullet.ui.common.DebugTagTextView
import com.bytedance.ies.bullet.ui.common.IBulletContainer
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent
import com.bytedance.ies.bullet.ui.common.utils.StatusBarUtil
import com.bytedance.ug.sdk.niu.api.bullet.ui.NiuImmersiveAppCompatDialog
import com.bytedance.ug.sdk.niu.api.callback.IDialogCallback
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuBulletSchemaManager
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.bytedance.ug.sdk.niu.bullet.api.utils.KeyboardUtils
import com.google.b.a.a.a.a.x69_a

import kotlin.math.min

import org.json.JSONObject

/**
 * Has no constructor arguments, so act and config arrive only through initWith. A fragment
 * recreated by the system lacks them and closes itself in onViewCreated.
 */
class NiuBulletDialogFragment : AppCompatDialogFragment() {
    /**
     * Set in showPanel to the layout that wraps the panel. It stays null until the panel is shown,
     * so dismissForever, resumeWhenBack and hideAndWaitResume do nothing before that.
     */
    private var triggerOriginController: TriggerOriginController? = null

    /**
     * Tracks whether the kit instance was last told foreground (true) or background (false). Each
     * notification is therefore sent once per change.
     */
    private var isShowing = false

    /**
     * The status bar light-appearance flag found before this panel changed it. It stays null when
     * no change was made, and onDestroy restores it only when set.
     */
    private var originStatusBarFontDark: Boolean? = null

    private lateinit var act: Activity

    private lateinit var config: NiuPanelConfig

    private var containerCB: ((String) -> Unit)? = null

    private var hostCallback: IDialogCallback? = null

    /**
     * A one-shot callback from hideAndWaitResume. The layout callbacks in showPanel run it and
     * then clear it.
     */
    private var mHideCB: (() -> Unit)? = null

    /**
     * Set to the same layout as triggerOriginController. It receives keyboard height changes when
     * listenKeyboard is on.
     */
    private var keyboardController: KeyBoardController? = null

    private var kitInstanceApi: IKitInstanceApi? = null

    /**
     * Built in constructUIBody. It is added to the frame only by showPanel and released 100 ms
     * after destroy.
     */
    private var lynxContentView: BulletContainerView? = null

    /**
     * The root view of the fragment. Each panel layout is added to it. It needs an attached
     * context when first read.
     */
    private val mContentFrameLayout: FrameLayout by lazy {
        return@lazy FrameLayout(context!!).also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Set on both load success and load failure, so it marks only that loading has finished.
     */
    private var isLoaded = false
    /**
     * Set once the runtime reports ready. Foreground and background notifications are skipped
     * until then.
     */
    private var isRuntimeReady = false

    companion object {

        const val KEY_CONTAINER_ID = "containerID"
        const val KEY_EVENT_NAME = "eventName"
        const val KEY_DATA = "data"

        const val VALUE_CLOSE_PANEL = "onClosePanel"
        const val VALUE_LYNX_VIEW_APPEAR = "lynx_view_appear"
        const val KEY_IS_TOP = "isTop"
        const val DELAY_100 = 100L
        /**
         * A process-wide list of loaded panels, ordered by load time, so the last entry is the top
         * panel. Entries are added on load success and removed on destroy.
         */
        private val dialogsStack = mutableListOf<NiuBulletDialogFragment>()

        /**
         * The only path that supplies act and config. Call this before show; otherwise the
         * fragment dismisses itself.
         */
        fun createDialogFragment(
            act: Activity,
            config: NiuPanelConfig,
            containerCB: ((String) -> Unit)?,
            hostCallback: IDialogCallback?,
        ): NiuBulletDialogFragment {
            return NiuBulletDialogFragment().also {
                it.initWith(act, config, containerCB, hostCallback)
            }
        }

        fun createBulletUIDialog(controller: NiuBulletDialogFragment) {
            dialogsStack.add(controller)
        }

        /**
         * After removal, the new top panel is resumed only if it was opened with TRIGGER_HIDE. For
         * example, with A and B stacked and B closing, A gets resumeHideWhenBackToTop.
         */
        fun destroyBulletUIDialog(controller: NiuBulletDialogFragment) {
            dialogsStack.remove(controller)
            dialogsStack.lastOrNull()?.resumeHideWhenBackToTop()
        }

        /**
         * Searches from the bottom of the stack and returns the first match, or null when no
         * loaded panel has that ID.
         */
        fun trackBulletUIDialog(containerID: String): NiuBulletDialogFragment? {
            return dialogsStack.firstOrNull { it.containerID() == containerID }
        }

        /**
         * False when the stack is empty, unless containerID is compared against a null top.
         */
        fun isTop(containerID: String): Boolean {
            return dialogsStack.lastOrNull()?.containerID() == containerID
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mContentFrameLayout
    }

    /**
     * The dimensions of the root view are unknown until layout, so the body is built in a post.
     * Non-silent panels still get their mask, keyboard and status-bar setup at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this::act.isInitialized.not() || this::config.isInitialized.not()) {
            BulletLogger.d("act or config is not initialized, dismiss dialog fragment")
            dismissAllowingStateLoss()
            return
        }
        view.post {
            constructUIBody(view.width, view.height)
        }
        if (config.silentLoad <= 0) {
            afterLoadSuccess(view)
        } else {
            // While loading silently, the dialog window lets touches pass through to the screen
            // below. afterLoadSuccess clears this flag.
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // 静默加载模式为 2 时，超时后自动关闭
            if (config.silentLoad == NiuPanelConfig.SILENT_LOAD_JSB_POPUP_READY) {
                // Runs dismiss after 15 seconds unless showLynxViewAfterPopupReady or onDestroy
                // removes it first.
                handler.postDelayed(dismissRunnable, timeOut)
            }
        }
        NiuSDKApiManager.getInstance().bulletNiuConnector?.fragmentLifecycleObserver?.let {
            lifecycle.addObserver(it)
        }
    }

    /**
     * Color.parseColor throws on an unparseable maskColor. Each step here runs again when a silent
     * panel is revealed through showLynxViewAfterLoadSuccess.
     */
    private fun afterLoadSuccess(view: View) {
        // 设置蒙层
        view.setBackgroundColor(Color.parseColor(config.maskColor))
        // 设置键盘感应
        configKeyboard()
        // 对上个界面施加影响
        handleOnLastLogic()
        // 异化status bar字体颜色
        config.statusFontDark?.let { statusFontDark ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return@let
            }
            // The light-status-bar flag exists only from API 23, so the original state is recorded
            // only on those versions. For example, a light flag already set gives
            // originStatusBarFontDark true, and onDestroy sets it back.
            originStatusBarFontDark = activity?.window?.let {
                it.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            StatusBarUtil.trySetStatusBar(activity, activity?.window, statusFontDark)
        }
        // Restores touch handling that silent loading disabled. For a non-silent panel the flag
        // was never set.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * The dialog's back press is passed to the default handling only when closeByBack is set.
     * Otherwise it is swallowed and the panel stays open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :NiuImmersiveAppCompatDialog(context!!) {
            override fun onBackPressed() {
                if (config.closeByBack) {
                    super.onBackPressed()
                }
            }
        }.also {
            it.ownerActivity = activity
        }
    }

    /**
     * Order matters here. The page is first told it is closing, while the kit instance still
     * exists. The panel then leaves the stack, the previous panel is resumed, the status bar is
     * restored, the host is told, and any pending timeout is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::act.isInitialized.not() || this::config.isInitialized.not()) {
            BulletLogger.d("act or config is not initialized, dismiss dialog fragment")
            return
        }
        //通知前端面板关闭
        kitInstanceApi?.onEvent(object: IEvent {
            override val name: String? = "notification"
            override val params: Any =  JSONObject().also {
                it.put(KEY_DATA, JSONObject().put(KEY_CONTAINER_ID, containerID()))
                it.put(KEY_EVENT_NAME, VALUE_CLOSE_PANEL)
            }
        })

        releaseResources()

        destroyBulletUIDialog(this)
        handleOffLastLogic()

        originStatusBarFontDark?.let {
            StatusBarUtil.trySetStatusBar(activity, activity?.window, it)
        }

        hostCallback?.onDismiss()

        handler.removeCallbacks(dismissRunnable)
    }

    /**
     * Every close path goes through here, including load failure, timeout, mask taps and the
     * layout back handling. The keyboard is hidden first, and the close tolerates an already-saved
     * state.
     */
    override fun dismiss() {
        dialog?.window?.let {
            hideSoftInput(it)
        }
        super.dismissAllowingStateLoss()
    }

    /**
     * The commit tolerates an already-saved state.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().run {
            add(this@NiuBulletDialogFragment, tag)
            commitAllowingStateLoss()
        }
    }

    /**
     * Uses the session ID of the loaded kit instance. It returns an empty string before loading
     * succeeds.
     */
    fun containerID(): String {
        return kitInstanceApi?.sessionInfo?.id ?: ""
    }

    /**
     * Acts on the panel named by config.lastContainerID when this panel appears. TRIGGER_FINISH
     * closes it for good, and TRIGGER_HIDE hides it until resumed. Other values, or an ID not in
     * the stack, change nothing.
     */
    private fun handleOnLastLogic() {
        when(config.triggerOrigin) {
            //直接销毁
            NiuPanelConfig.TRIGGER_FINISH -> {
                trackBulletUIDialog(config.lastContainerID)?.dismissForever()
            }
            //让上个界面临时隐藏,不销毁
            NiuPanelConfig.TRIGGER_HIDE -> {
                trackBulletUIDialog(config.lastContainerID)?.hideAndWaitResume()
            }
        }

    }

    private fun handleOffLastLogic() {
        // triggerOrigin 1 and 3 resume the previous panel when this one is destroyed.
        when(config.triggerOrigin) {
            //恢复上个界面
            NiuPanelConfig.TRIGGER_RESUME, NiuPanelConfig.TRIGGER_HIDE -> {
                trackBulletUIDialog(config.lastContainerID)?.resumeWhenBack()
            }
        }
    }

    /**
     * Called by destroyBulletUIDialog on the new top panel. Only panels opened with TRIGGER_HIDE
     * resume here.
     */
    fun resumeHideWhenBackToTop() {
        when(config.triggerOrigin) {
            NiuPanelConfig.TRIGGER_HIDE -> {
                resumeWhenBack()
            }
        }
    }

    fun dismissForever() {
        triggerOriginController?.dismissForever()
    }

    private fun resumeWhenBack() {
        triggerOriginController?.resumeWhenBack()
    }

    /**
     * The callback is kept until a bottom layout reports a hide without back handling.
     */
    fun hideAndWaitResume(hideCB: (() -> Unit)? = null) {
        mHideCB = hideCB
        triggerOriginController?.hideAndWaitResume()
        // The centred sheet hides at once and reports nothing, so the callback runs here.
        if (triggerOriginController is NiuCenterSheetLayout) {
            mHideCB?.invoke()
            mHideCB = null
        }
    }

    /**
     * Registers a window listener that forwards the keyboard height. A height above zero counts as
     * shown, and zero counts as hidden.
     */
    private fun configKeyboard() {
        if (config.listenKeyboard) {
            //配置软键盘感知
            dialog?.window?.let {
                KeyboardUtils.registerSoftInputChangedListener(it, object :
                        KeyboardUtils.OnSoftInputChangedListener {
                    override fun onSoftInputChanged(height: Int) {
                        keyboardController?.onKeyBoardChange(height > 0, height)
                    }
                })

            }
        }
    }

    /**
     * Runs in a post from onViewCreated, with the laid-out size of the root view. Silent panels
     * build the view and start loading but are not attached until a ready signal arrives.
     */
    private fun constructUIBody(worldWidth: Int, worldHeight: Int) {

        lynxContentView = constructLynxView()

        if (config.silentLoad <= 0) {
            showPanel(lynxContentView, worldWidth, worldHeight)
        }
    }

    /**
     * Wraps the container in the layout chosen by config.mode and adds it to the root frame. That
     * layout becomes both keyboardController and triggerOriginController. hostCallback.onShow
     * fires after the when, even when no mode matches.
     */
    private fun showPanel(lynxContentView: BulletContainerView?, worldWidth: Int, worldHeight: Int) {
        lynxContentView?.run {
            when (config.mode) {
                NiuPanelConfig.DIALOG -> {
                    //mask、container
                    mContentFrameLayout.addView(
                        NiuCenterSheetLayout.wrap(context, this, NiuCenterSheetConfig(
                            keyboardOnStyle = config.keyboardStyle?.let {
                                // A JSON object with "top" wins over "bottom". For example,
                                // {"top":40} gives KeyboardStyle("top", 40), and {} or a missing
                                // object gives the default style.
                                when {
                                    it.has("top") -> KeyboardStyle(
                                        "top",
                                        it.optInt("top")
                                    )
                                    it.has("bottom") -> KeyboardStyle(
                                        "bottom",
                                        it.optInt("bottom")
                                    )
                                    else -> {
                                        KeyboardStyle()
                                    }
                                }
                            } ?: KeyboardStyle(),
                            keyboardOffStyle = config.style?.let {
                                when {
                                    it.has("top") -> KeyboardStyle(
                                        "top",
                                        it.optInt("top")
                                    )
                                    it.has("bottom") -> KeyboardStyle(
                                        "bottom",
                                        it.optInt("bottom")
                                    )
                                    else -> {
                                        KeyboardStyle()
                                    }
                                }
                            } ?: KeyboardStyle(),
                            cancelable = config.closeByMask,
                            showClose = config.showClose,
                            width = min(config.width , worldWidth),
                            height = min(config.height , worldHeight )
                        )) {
                            // The centred sheet's close callback always dismisses. Its size is
                            // clamped to the root size, for example config.width 800 in a
                            // 1080-wide root gives 800.
                            dismiss()
                        }.also {
                            keyboardController = it
                            triggerOriginController = it
                        }
                    )
                }
                // Width or height of zero or less means full size. For example, config.height 0 in
                // a 1920-high root gives a peekHeight of 1920, and 2500 gives 1920.
                NiuPanelConfig.BOTTOM_UP_DRAGGABLE -> {
                    // 先定义父容器 NiuBottomSheetLayout 去承载 mask、container
                    mContentFrameLayout.addView(
                        NiuBottomSheetLayout.wrap(context, this, NiuBottomSheetConfig(
                            cancelable = config.closeByMask,
                            worldWidth = worldWidth,
                            worldHeight = worldHeight,
                            touchLimit = config.touchLimit,
                            peekWidth = if (config.width > 0) {
                                min(config.width, worldWidth)
                            } else {
                                worldWidth
                            },
                            peekHeight = if (config.height > 0) {
                                min(config.height, worldHeight)
                            } else {
                                worldHeight
                            }
                        )) { hasHandleBack ->
                            if (hasHandleBack) {
                                // True means the layout handled a back or close action, so the
                                // fragment dismisses. False means it finished hiding, so the
                                // pending hide callback runs once.
                                dismiss()
                            } else {
                                mHideCB?.invoke()
                                mHideCB = null
                            }
                        }.also {
                            keyboardController = it
                            triggerOriginController = it
                        }
                    )
                }

                // The two modes share one layout, and the boolean selects slide-in from the right.
                // The arguments are positional, with world height before world width, then width
                // and height.
                NiuPanelConfig.BOTTOM_UP,
                NiuPanelConfig.RIGHT_IN -> {
                    //mask、container
                    mContentFrameLayout.addView(
                            NiuBottomUpLayout.wrap(context, this, NiuBottomUpConfig(
                                    config.closeByMask,
                                    config.mode == NiuPanelConfig.RIGHT_IN,
                                    worldHeight ,
                                    worldWidth ,
                                    if (config.width > 0) {
                                        min(config.width, worldWidth)
                                    } else {
                                        worldWidth
                                    },
                                    if (config.height > 0) {
                                        min(config.height, worldHeight)
                                    } else {
                                        worldHeight
                                    }
                            )) { hasHandleBack ->
                                if (hasHandleBack) {
                                    dismiss()
                                } else {
                                    mHideCB?.invoke()
                                    mHideCB = null
                                }
                            }.also {
                                keyboardController = it
                                triggerOriginController = it
                            }
                    )
                }
            }
            hostCallback?.onShow()
        }

    }

    /**
     * Puts the extras JSON text into the bundle under initial_data. Later entries in
     * constructLynxView can overwrite it.
     */
    private fun createLynxBundle(initData: String): Bundle {
        return Bundle().apply {
            putString("initial_data", initData)
        }
    }

    /**
     * Binds the core provider before anything else, then sets up the runtime callbacks and bundle
     * and starts loading. The view is returned unattached, and showPanel attaches it.
     */
    private fun constructLynxView(): BulletContainerView {
        val lynxView = BulletContainerView(act)
        // 先bindCoreProvider
        lynxView.bind(NiuBulletBase.coreProvider)

        val lynxBundle = createLynxBundle(config.extras.toString())

        val schemaUri = NiuBulletSchemaManager.convert(config.schema)

        lynxView.setLoadingView(NiuLoadingView(lynxView.context))

        val contextProviderFactory = ContextProviderFactory().apply {
            // The runtime callbacks drive silent loading. Template-ready mode reveals the panel on
            // load success. Popup-ready mode waits for showLynxViewAfterPopupReady.
            this.registerHolder(ILynxClientDelegate::class.java, object : ILynxClientDelegate.Base() {
                override fun onRuntimeReady(instance: ILynxKitContainerApi) {
                    isRuntimeReady = true
                    // In popup-ready mode the foreground sync is left to
                    // showLynxViewAfterPopupReady, so a hidden panel is not reported as
                    // foreground.
                    if (config.silentLoad != NiuPanelConfig.SILENT_LOAD_JSB_POPUP_READY) {
                        triggerOnShow()
                    }
                }

                override fun onLoadSuccess(instance: ILynxKitContainerApi) {
                    if (config.silentLoad == NiuPanelConfig.SILENT_LOAD_TEMPLATE_READY) {
                        showLynxViewAfterLoadSuccess()
                    }
                }

                // A runtime load failure closes the dialog without the host failure callbacks that
                // onLoadFail sends.
                override fun onLoadFailed(instance: ILynxKitContainerApi, message: String?) {
                    dismiss()
                }

                override fun onFirstLoadPerfReady(instance: ILynxKitContainerApi, perfData: JSONObject?) {
                }

                override fun onFirstScreen(instance: ILynxKitContainerApi) {
                }

                override fun onPageStart(instance: ILynxKitContainerApi, url: String?) {
                }

                override fun onPageUpdate(instance: ILynxKitContainerApi) {
                }

                override fun onReceivedError(instance: ILynxKitContainerApi, error: String?) {
                }

                override fun onUpdatePerfReady(instance: ILynxKitContainerApi, perfData: JSONObject?) {
                }
            })
        }

        // 解析config内容
        try {
            // The bundle is filled in order, so later entries override earlier ones. Schema query
            // parameters come first, then extraBundle, then is_lynx_popup. For example, a query
            // key initial_data replaces the extras text.
            val schemaData = Uri.parse(config.schema)
            if (schemaData != null) {
                // 先把schema中的query参数放入bundle
                val keys = schemaData.queryParameterNames
                if (!keys.isNullOrEmpty()) {
                    for (key in keys) {
                        lynxBundle.putString(key, schemaData.getQueryParameter(key))
                    }
                }
            }

            // 再把外层数据放入bundle
            config.extraBundle?.let {
                lynxBundle.putAll(it)
            }

            // 标记为lynx弹窗
            lynxBundle.putBoolean("is_lynx_popup", true)
        } catch (e: Exception) {
            // A parsing error is handed to x69_a.a, and loading continues with whatever the bundle
            // already holds.
            x69_a.a(e)
        }

        lynxView.loadUri(schemaUri, lynxBundle, contextProviderFactory, object : IBulletContainer.LoadUriDelegate {
            // Returns showDebugTagView only when a debug configuration is provided and marked
            // debuggable.
            private fun isDebuggable(): Boolean {
                lynxView.run {
                    val debugConfiguration =
                            providerFactory.provideInstance(DebugConfiguration::class.java)
                    if (debugConfiguration != null && debugConfiguration.debuggable) {
                        return debugConfiguration.showDebugTagView
                    }
                }
                return false
            }

            // Checks only direct children of the container and returns the first debug tag view,
            // or null.
            private fun findDebugTagView(containerView: BulletContainerView): View? {
                var targetDebugTagView: DebugTagTextView? = null
                for (i in 0 until containerView.childCount) {
                    val subView = containerView.getChildAt(i)
                    if (subView is DebugTagTextView) {
                        targetDebugTagView = subView
                        break
                    }
                }
                return targetDebugTagView
            }

            // Joining the stack here means only successfully loaded panels can be found by ID.
            // containerCB then receives the non-empty session ID.
            override fun onLoadUriSuccess(view: View, uri: Uri, instance: IKitInstanceApi) {
                kitInstanceApi = instance
                isLoaded = true
                createBulletUIDialog(this@NiuBulletDialogFragment)
                containerCB?.invoke(containerID())
                // 判断debug环境，并添加debug点击
                if (isDebuggable()) {
                    val targetDebugTagView = findDebugTagView(lynxView)
                    targetDebugTagView?.setOnClickListener {
                        NiuAbsBulletContainerActivity.BulletDebugDialog(
                                view.context,
                                uri,
                                instance
                        ).show()
                    }
                }
            }

            // containerCB receives an empty string to signal failure, and the host is told the
            // dialog was not shown before dismissal.
            override fun onLoadFail(uri: Uri, e: Throwable) {
                containerCB?.invoke("")
                BulletLogger.e("loadFail $uri")
                hostCallback?.onDialogNotShow()
                isLoaded = true
                dismiss()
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
                instance: IKitInstanceApi, isCached: Boolean
            ) {

            }

            override fun onLoadStart(uri: Uri) {}
        })
        return lynxView

    }

    /**
     * A container that already has a parent has been shown, so a second trigger does nothing. The
     * post waits for the root view's size before applying the mask and setup and adding the panel.
     */
    private fun showLynxViewAfterLoadSuccess() {
        if (lynxContentView?.parent != null) {
            return
        }
        view?.let {
            it.post {
                afterLoadSuccess(it)
                showPanel(lynxContentView, it.width, it.height)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onEnterForeground()
    }

    override fun onPause() {
        super.onPause()
        onEnterBackground()
    }

    /**
     * Sends foreground only after the runtime is ready and only when the panel was not already in
     * foreground.
     */
    private fun onEnterForeground() {
        if (isRuntimeReady && !isShowing) {
            isShowing = true
            kitInstanceApi?.onEnterForeground()
        }
    }

    private fun onEnterBackground() {
        if (isRuntimeReady && isShowing) {
            isShowing = false
            kitInstanceApi?.onEnterBackground()
        }
    }

    /**
     * Posted so the dialog's showing state has settled. The panel is then reported as foreground
     * if the fragment is resumed and background otherwise. Nothing is sent while the dialog is not
     * showing.
     */
    private fun triggerOnShow() {
        mContentFrameLayout.post {
            if (dialog?.isShowing == true) {
                if (isResumed) {
                    onEnterForeground()
                } else {
                    onEnterBackground()
                }
            }
        }
    }

    private val handler = Handler()

    /**
     * Shared with removeCallbacks, so the same instance must be posted and removed.
     */
    private val dismissRunnable = Runnable {
        dismiss()
    }
    private val timeOut = 15 * 1000L

    /**
     * Called for popup-ready mode. It cancels the 15-second timeout, reveals the panel and sends
     * the foreground sync that onRuntimeReady skipped.
     */
    fun showLynxViewAfterPopupReady() {
        handler.removeCallbacks(dismissRunnable)
        showLynxViewAfterLoadSuccess()
        triggerOnShow()
    }

    private fun releaseResources() {
        // Runs on a new Handler for the calling thread's looper. The container is released 100 ms
        // after destroy.
        Handler().postDelayed({
            // 弹窗销毁后延迟100ms再释放
            lynxContentView?.release()
        }, DELAY_100)
    }

    /**
     * Hiding the keyboard needs a window token from a view. Without a focused view, a zero-sized
     * EditText tagged keyboardTagView is found or added to the decor view and focused. Later calls
     * reuse it through the tag.
     */
    private fun hideSoftInput(window: Window) {
        var view: View? = window.currentFocus
        // 当前没有获取焦点的 View，则尝试创建一个隐藏的 Focusable 的 View 来隐藏软键盘
        if (view == null) {
            val decor = window.decorView
            view = decor.findViewWithTag("keyboardTagView")
            if (view == null) {
                view = EditText(window.context)
                view.setTag("keyboardTagView")
                (decor as ViewGroup).addView(view, 0, 0)
            }
            view.requestFocus()
        }
        hideSoftInput(view)
    }

    private fun hideSoftInput(view: View) {
        // Throws if the fragment has no context, because the cast is applied to a null result.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Stores the caller's objects. It must run before the view is created, because onViewCreated
     * and onDestroy check act and config.
     */
    private fun initWith(act: Activity,
                         config: NiuPanelConfig,
                         containerCB: ((String) -> Unit)?,
                         hostCallback: IDialogCallback?) {
        this.act = act
        this.config = config
        this.containerCB = containerCB
        this.hostCallback = hostCallback
    }
}
