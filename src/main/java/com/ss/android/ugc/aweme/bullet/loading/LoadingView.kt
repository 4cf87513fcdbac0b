/*
 * Shows a loading indicator whose icon bounces through an endlessly repeating margin animation.
 * Attaching the view posts a runnable after delayShowMs; when it runs, the view becomes visible,
 * any earlier animator is cancelled and a new one starts.
 */
package com.ss.android.ugc.aweme.bullet.loading

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.bytedance.common.utility.UIUtils
import com.ss.android.ugc.aweme.bullet_lite.R

class LoadingView : FrameLayout {

  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
      : super(context, attrs, defStyleAttr)

  /**
   * Posts to the Looper of the thread that constructs the view.
   */
  private val handler = Handler()
  private var animator: ValueAnimator? = null
  private val iconSize: Int
  var delayShowMs: Long = 0

  private val showRunnable = Runnable {
    visibility = View.VISIBLE
    // Drops the animator from an earlier attach so only one infinite animation updates the icon.
    cancelAnimator()
    // Swings 16 px around iconSize; at density 3 iconSize is 60, so values run 44, 60, 76, 60, 44.
    animator = ValueAnimator.ofInt(iconSize-16, iconSize, iconSize+16, iconSize, iconSize-16)
    animator?.duration = 800
    animator?.repeatCount=ValueAnimator.INFINITE
    animator?.repeatMode = ValueAnimator.RESTART
    animator?.interpolator = PathInterpolatorCompat.create(0.4f, 0.8f, 0.74f, 1f)
    animator?.addUpdateListener {
      UIUtils.updateLayoutMargin(findViewById<ImageView>(R.id.iv_loading_icon), -3, it.animatedValue as Int, -3, -3)
    }
    animator?.start()
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.bullet_loading_view, this)
    setBackgroundResource(R.drawable.bullet_loading_view_bg)
    iconSize = UIUtils.dip2Px(context, 20f).toInt()
  }

  /**
   * The icon starts moving delayShowMs after the view is attached.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // delayShowMs must be set before attach; at the default 0 the runnable still runs on a later
    // message.
    handler.postDelayed(showRunnable, delayShowMs)
  }


  private fun cancelAnimator() {
    animator?.cancel()
    animator?.removeAllUpdateListeners()
    animator = null
  }
}
