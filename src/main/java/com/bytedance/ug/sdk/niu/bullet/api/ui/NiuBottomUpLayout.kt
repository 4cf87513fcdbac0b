/*
 * Shows a content view in a panel inside a full-screen frame that serves as its mask, and moves
 * the panel between an off-screen spot and its resting place. wrap calls config before prepareUI,
 * which builds the panel, parks it out of view and posts the slide-in. Every close runs through
 * slideOut, which tells the callback only once the panel is out, passing mEnableClose as the close
 * path set it.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A panel of peekWidth x peekHeight anchored to the bottom that slides up into view, or in from
 * the right when config.rightIn is set, and slides back out the same way when it closes.
 */
class NiuBottomUpLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KeyBoardController, TriggerOriginController {

    private var mConfig: NiuBottomUpConfig = NiuBottomUpConfig()

    private var mCallback: ((Boolean) -> Unit)? = null

    /**
     * Value handed to the callback when a slide-out finishes; only hideAndWaitResume sets it to
     * false.
     */
    private var mEnableClose = true

    private var mShown = false

    private lateinit var mPanel: FrameLayout

    /**
     * mConfig must already be set, because the panel size and the slide direction are read here.
     */
    private fun prepareUI(context: Context, contentView: View) {
        mPanel = FrameLayout(context).apply {
            layoutParams = LayoutParams(
                if (mConfig.peekWidth > 0) mConfig.peekWidth else LayoutParams.MATCH_PARENT,
                if (mConfig.peekHeight > 0) mConfig.peekHeight else LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or if (mConfig.rightIn) Gravity.END else Gravity.CENTER_HORIZONTAL
            )
            // Keeps taps on the panel from reaching the mask behind it.
            setOnTouchListener(BottomSheetTouchConsumer)
            addView(contentView)
        }
        addView(mPanel)
        // Parks the panel at its out position with no animation, so the posted slideIn below
        // visibly moves it into place.
        moveOut(false)

        // A tap on the mask outside the panel closes it, but only when the config allows it.
        setOnClickListener {
            if (mConfig.cancelable) {
                slideOut()
            }
        }

        // Runs later from the view's message queue, after this set-up is complete.
        post {
            slideIn()
        }
    }

    private fun moveOut(animated: Boolean, endAction: (() -> Unit)? = null) {
        // Example: rightIn with peekWidth 300, worldWidth 1080 and a panel not yet measured gives
        // maxOf(300, 1080, 0) = 1080, so the panel shifts 1080 to the right.
        val x = if (mConfig.rightIn) maxOf(mConfig.peekWidth, mConfig.worldWidth, mPanel.width).toFloat() else 0f
        // The panel is bottom-anchored, so dropping it by the larger of peekHeight and its
        // measured height puts its top at or below the bottom edge.
        val y = if (mConfig.rightIn) 0f else maxOf(mConfig.peekHeight, mPanel.height).toFloat()
        mPanel.animate().cancel()
        if (animated) {
            mPanel.animate().translationX(x).translationY(y).setDuration(ANIM_DURATION_MS)
                .withEndAction { endAction?.invoke() }.start()
        } else {
            mPanel.translationX = x
            mPanel.translationY = y
            endAction?.invoke()
        }
    }

    private fun slideIn() {
        mShown = true
        // A slide-out that is still running gets cancelled here, and a cancelled
        // ViewPropertyAnimator skips its end action, so that close is never reported.
        mPanel.animate().cancel()
        mPanel.animate().translationX(0f).translationY(0f).setDuration(ANIM_DURATION_MS).start()
    }

    /**
     * Reports to the callback once the panel is out of view; a panel already out reports at once.
     */
    private fun slideOut() {
        if (!mShown) {
            onDragDown()
            return
        }
        mShown = false
        moveOut(true) {
            onDragDown()
        }
    }

    /**
     * Lifts the panel above the keyboard.
     */
    override fun onKeyBoardChange(popUp: Boolean, keyboardHeight: Int) {
        // Padding the full-screen frame raises the edge that the panel's bottom gravity lays it
        // against; a padding of 0 puts it back.
        setPadding(0, 0, 0, if (popUp) keyboardHeight else 0)
    }

    override fun resumeWhenBack() {
        mEnableClose = true
        slideIn()
    }

    override fun dismissForever() {
        mEnableClose = true
        slideOut()
    }

    /**
     * The callback from this hide reports false; resumeWhenBack sets it back to true.
     */
    override fun hideAndWaitResume() {
        mEnableClose = false
        slideOut()
    }

    fun config(config: NiuBottomUpConfig) {
        mConfig = config
    }

    fun onCancel(callback: ((Boolean) -> Unit)?) {
        mCallback = callback
    }

    /**
     * true means a final close, and false means the panel was hidden to wait for resumeWhenBack.
     */
    private fun onDragDown() {
        mCallback?.invoke(mEnableClose)
    }

    companion object {
        private const val ANIM_DURATION_MS = 250L

        /**
         * prepareUI must run after config because it reads the sizes and the direction from it;
         * the callback is read only when a slide-out ends, so setting it last is enough.
         */
        fun wrap(context: Context, view: View, config: NiuBottomUpConfig = NiuBottomUpConfig(), callback: ((Boolean) -> Unit)?): NiuBottomUpLayout {
            val root = NiuBottomUpLayout(context)
            root.config(config)
            root.prepareUI(context, view)
            root.onCancel(callback)
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return root
        }
    }
}
