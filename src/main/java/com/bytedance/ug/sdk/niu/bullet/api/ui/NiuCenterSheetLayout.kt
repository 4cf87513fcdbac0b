/*
 * Wraps a caller's view in a full-screen overlay that sizes and places it by keyboard state and
 * reports dismissal through one callback. wrap applies the config before prepareUI because
 * inflation, sizing, the first keyboard-off placement and the posted close-button layout all read
 * mConfig. The cancel callback can be set afterwards because it is read only when an event fires.
 * Outside taps (when cancelable) and dismissForever both invoke that callback, while
 * hideAndWaitResume and resumeWhenBack only toggle visibility.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bytedance.common.utility.UIUtils
import com.ss.android.ugc.aweme.bullet_lite.R

class NiuCenterSheetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), KeyBoardController, TriggerOriginController {

  /**
   * Shared by the outside-tap path and dismissForever; while null, both do nothing.
   */
  private var mCallback: (() -> Unit)? = null
  private var mConfig: NiuCenterSheetConfig = NiuCenterSheetConfig()
  private fun prepareUI(context: Context, contentView: View) {
    LayoutInflater.from(context).inflate(R.layout.niu_common_center_sheet, this)
    val wrapView = findViewById<FrameLayout>(R.id.container_center_sheet)
    // cancelable is read at tap time, so a later config call changes this behaviour.
    wrapView.setOnClickListener {
      if (mConfig.cancelable) {
        onDragDown()
      }
    }
    val layoutParams = findViewById<FrameLayout>(R.id.content_center_sheet).layoutParams
    if (layoutParams != null) {
      // A size of 0 or less falls back to WRAP_CONTENT.
      layoutParams.height = if (mConfig.height > 0) mConfig.height else ViewGroup.LayoutParams.WRAP_CONTENT
      layoutParams.width = if (mConfig.width > 0) mConfig.width else ViewGroup.LayoutParams.WRAP_CONTENT
    }
    findViewById<FrameLayout>(R.id.content_center_sheet).addView(contentView)
    // Applies keyboardOffStyle with no padding, so the first layout matches the closed-keyboard
    // state.
    onKeyBoardChange(false, 0)
    // Setting a listener makes the content clickable, so taps on it are consumed here.
    findViewById<FrameLayout>(R.id.content_center_sheet).setOnClickListener {
      Log.d("CenterSheetLayout", "content clicked")
    }

    // Deferred until after layout so the content's bottom edge is measured when the close button
    // is placed.
    post {
      renderClose()
    }

  }

  private fun renderClose() {
    findViewById<View>(R.id.container_center_sheet_close).visibility = if (mConfig.showClose) VISIBLE else GONE
    val lp = findViewById<View>(R.id.container_center_sheet_close).layoutParams
    val flp = lp as? LayoutParams
    // Puts the button 24dp below the content: a content bottom of 900px at density 3 gives a top
    // margin of 900 + 72 = 972px.
    if (flp != null) {
      (flp as? MarginLayoutParams)?.topMargin = findViewById<FrameLayout>(R.id.content_center_sheet).bottom + UIUtils.dip2Px(context, 24f).toInt()
      flp.gravity = Gravity.CENTER_HORIZONTAL
      findViewById<View>(R.id.container_center_sheet_close).requestLayout()
    }
  }

  private fun onDragDown() {
    mCallback?.invoke()
  }

  fun config(config: NiuCenterSheetConfig) {
    mConfig = config
  }

  fun onCancel(callback: (() -> Unit)?) {
    mCallback = callback
  }

  override fun onKeyBoardChange(popUp: Boolean, keyboardHeight: Int) {
    val style = if(popUp) mConfig.keyboardOnStyle else mConfig.keyboardOffStyle
    val flp = (findViewById<FrameLayout>(R.id.content_center_sheet).layoutParams) as? LayoutParams
    if (flp != null) {
      // Any other mode leaves gravity and margins as they were; only the padding below still
      // changes.
      when (style.mode) {
        "bottom" -> {
          flp.gravity = Gravity.BOTTOM or Gravity.CENTER
          // topMargin keeps whatever an earlier mode set, as bottomMargin does in the top mode.
          flp.bottomMargin = style.distance
        }
        "top" -> {
          flp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
          flp.topMargin = style.distance
        }
        "center" -> {
          flp.gravity = Gravity.CENTER
          flp.bottomMargin = 0
          flp.topMargin = 0
        }
      }
    }
    // Bottom padding equal to the keyboard height shrinks the area the content is laid out in,
    // keeping bottom-anchored content above the keyboard.
    setPadding(0, 0, 0, keyboardHeight)
    requestLayout()
  }

  override fun resumeWhenBack() {
    visibility = View.VISIBLE
  }

  override fun dismissForever() {
    mCallback?.invoke()
  }

  override fun hideAndWaitResume() {
    // INVISIBLE keeps the view's layout space, unlike GONE.
    visibility = View.INVISIBLE
  }

  companion object {
    fun wrap(
      context: Context,
      view: View,
      bottomSheetConfig: NiuCenterSheetConfig = NiuCenterSheetConfig(),
      callback: (() -> Unit)?
    ): NiuCenterSheetLayout {
      val sheetLayout = NiuCenterSheetLayout(context)
      sheetLayout.config(bottomSheetConfig)
      sheetLayout.prepareUI(context, view)
      sheetLayout.onCancel(callback)
      sheetLayout.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
      return sheetLayout
    }
  }
}
