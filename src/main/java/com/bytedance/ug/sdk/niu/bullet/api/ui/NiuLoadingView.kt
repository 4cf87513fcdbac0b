/*
 * Shows a loading icon that bobs vertically by animating its top margin in a loop while visible.
 * show starts a fresh animator and hide stops it. Both go through cancelAnimator, so repeated
 * calls never leave two animators moving the icon.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.animation.PathInterpolatorCompat

import com.bytedance.common.utility.UIUtils
import com.bytedance.ies.bullet.ui.common.view.IBulletLoadingView
import com.ss.android.ugc.aweme.bullet_lite.R

class NiuLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IBulletLoadingView {

  private var animator: ValueAnimator? = null

  private val dp20: Int

  override fun show() {
    visibility = View.VISIBLE
    cancelAnimator()
    val start = dp20
    val animTime = 800L
    // Margins run in pixels from dp20 - 16 up to dp20 + 16 and back; at density 3, dp20 is 60,
    // giving 44 to 76 to 44 in each 800 ms cycle.
    animator = ValueAnimator.ofInt((start - 16), (start + 16), (start - 16))
    animator?.let {
      it.duration = animTime
      it.repeatCount = ValueAnimator.INFINITE
      // RESTART loops without a jump because the values end where they began.
      it.repeatMode = ValueAnimator.RESTART
      it.interpolator = PathInterpolatorCompat.create(0.4f, 0.8f, 0.74f, 1f)
      it.addUpdateListener { value ->
        // Only the top margin changes; -3 leaves the other margins as they are
        UIUtils.updateLayoutMargin(findViewById<ImageView>(R.id.iv_loading_icon),
            -3, value.animatedValue as Int, -3, -3)
      }
      it.start()

    }
  }

  private fun cancelAnimator() {
    animator?.cancel()
    // Removing the listeners as well as cancelling stops any further margin updates from the old
    // animator.
    animator?.removeAllUpdateListeners()
    animator = null
  }

  override fun hide() {
    visibility = View.GONE
    cancelAnimator()
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.niu_bullet_loading_view, this)
    // Fixed at construction from the display density and used as the midpoint of the bounce.
    dp20 = UIUtils.dip2Px(context, 20f).toInt()
  }
}
