/*
 * Wraps a content view in a hideable bottom sheet inside a coordinator layout and reports
 * dismissal through one callback. The companion wrap stores the config first, then prepareUI
 * inflates the layout, attaches the behavior and sizes the views from that config. Sheet state
 * changes, outside taps and accessibility dismiss all end in onDragDown, which passes mEnableClose
 * to the callback. The controller overrides set that flag before they hide or show the sheet.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.ss.android.ugc.aweme.bullet_lite.R

class NiuBottomSheetLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KeyBoardController, TriggerOriginController {

    /**
     * Created in prepareUI and null until then, so calling the controller methods before wrap
     * finishes only changes the flag.
     */
    private var mBehavior: BottomSheetBehavior<FrameLayout>? = null

    private var mConfig: NiuBottomSheetConfig = NiuBottomSheetConfig()

    private var mCallback: ((Boolean) -> Unit)? = null

    /**
     * The value passed to the callback: false only after hideAndWaitResume, and reset to true by
     * resumeWhenBack and dismissForever.
     */
    private var mEnableClose = true

    private fun prepareUI(context: Context, contentView: View) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.niu_layout_common_bottom_sheet, this)
        val coordinator =
            rootView.findViewById<CoordinatorLayout>(R.id.coordinator)
        val bottomSheetView = coordinator.findViewById<FrameLayout>(R.id.commerce_design_bottom_sheet)
        // The sheet starts hidden and is only collapsed by the posted step below.
        mBehavior = BottomSheetBehavior.from(bottomSheetView).apply {
            setBottomSheetCallback(mBottomSheetCallback)
            isHideable = true
            setTouchLimit(mConfig.touchLimit)
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        bottomSheetView.addView(contentView)

        // Outside taps invoke the callback directly and leave the sheet state unchanged.
        coordinator.findViewById<View>(R.id.touch_outside).setOnClickListener {
            if (mConfig.cancelable) {
                onDragDown()
            }
        }

        // Runs after addView, so contentView already has layout params to resize.
        adjustSizePolicy(coordinator, bottomSheetView, contentView)

        ViewCompat.setAccessibilityDelegate(bottomSheetView, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                if (mConfig.cancelable) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS)
                    info.isDismissable = true
                } else {
                    info.isDismissable = false
                }
            }

            override fun performAccessibilityAction(
                host: View,
                action: Int,
                args: Bundle?
            ): Boolean {
                // Dismiss is honoured only when cancelable; other actions fall through to the
                // default handling.
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS
                    && mConfig.cancelable) {
                    onDragDown()
                    return true
                }
                return super.performAccessibilityAction(host, action, args)
            }
        })
        // Keeps taps on the sheet from reaching the outside and root click handlers, which would
        // dismiss it.
        bottomSheetView.setOnTouchListener(BottomSheetTouchConsumer)

        post {
            mBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Hiding here reaches the callback through onStateChanged rather than directly.
        setOnClickListener {
            if (mConfig.cancelable) {
                mBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * Fixed mode sizes the coordinator, sheet and content to peekHeight, e.g. worldHeight 2000
     * gives 1460 pixels each, and changes widths only when peekWidth is positive. Modes outside 0
     * to 3 change nothing.
     */
    private fun adjustSizePolicy(coordinator: CoordinatorLayout, sheetHeight: View, contentView: View) {
        when (mConfig.mode) {
            NiuBottomSheetConfig.FIXED_NOT_EXPANDABLE -> {
                mBehavior?.peekHeight = mConfig.peekHeight
                coordinator.layoutParams?.height = mConfig.peekHeight
                sheetHeight.layoutParams?.height = mConfig.peekHeight
                contentView.layoutParams?.height = mConfig.peekHeight
                if (mConfig.peekWidth > 0) {
                    coordinator.layoutParams?.width = mConfig.peekWidth
                    sheetHeight.layoutParams?.width = mConfig.peekWidth
                    contentView.layoutParams?.width = mConfig.peekWidth
                }
            }
            NiuBottomSheetConfig.FIXED_EXPANDABLE -> {
                mBehavior?.peekHeight = mConfig.peekHeight
                // -1 is MATCH_PARENT, so the sheet may fill the height while the content wraps
                // (-2) and the behavior peeks at peekHeight.
                coordinator.layoutParams?.height = -1
                sheetHeight.layoutParams?.height = -1
                contentView.layoutParams?.height = -2
            }
            NiuBottomSheetConfig.AUTO_NOT_EXPANDABLE -> {
                // Both auto modes throw from wrap, so callers must pick a fixed mode.
                throw Exception("auto height is an incubating feature")
            }
            NiuBottomSheetConfig.AUTO_EXPANDABLE -> {
                throw Exception("auto height is an incubating feature")
            }
        }
    }

    override fun onKeyBoardChange(popUp: Boolean, keyboardHeight: Int) {
    }

    override fun resumeWhenBack() {
        mEnableClose = true
        mBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * When the sheet is already hidden the callback is called directly; otherwise hiding it
     * reaches the callback through onStateChanged with true.
     */
    override fun dismissForever() {
        mEnableClose = true
        if (mBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
            mCallback?.invoke(mEnableClose)
        } else {
            mBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Hiding the sheet still calls the callback, but with false.
     */
    override fun hideAndWaitResume() {
        mEnableClose = false
        mBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun config(config: NiuBottomSheetConfig) {
        mConfig = config
    }

    fun onCancel(callback: ((Boolean) -> Unit)?) {
        mCallback = callback
    }

    companion object {
        /**
         * config must come before prepareUI, which reads mode, touchLimit and peekHeight from
         * mConfig; calling config later does not resize the views.
         */
        fun wrap(context: Context, view: View, bottomSheetConfig: NiuBottomSheetConfig = NiuBottomSheetConfig(), callback: ((Boolean) -> Unit)?): NiuBottomSheetLayout {
            val root = NiuBottomSheetLayout(context)
            root.config(bottomSheetConfig)
            root.prepareUI(context, view)
            root.onCancel(callback)
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return root
        }
    }

    /**
     * Initialised with the instance, before wrap calls prepareUI, so it is non-null when it is
     * registered.
     */
    private val mBottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                onDragDown()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            //do nothing
        }
    }

    private fun onDragDown() {
        mCallback?.invoke(mEnableClose)
    }
}
