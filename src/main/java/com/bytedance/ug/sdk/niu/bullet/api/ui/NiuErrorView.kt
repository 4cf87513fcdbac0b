/*
 * Builds the full-screen error page and tunes it from the connector's disaster config. The image
 * is hidden in new-year mode, and a non-empty tip replaces the title. The reload button is hidden
 * only when the config explicitly holds false. Back and reload handling is attached later by the
 * caller through the two setters.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.ies.bullet.ui.common.view.AutoRTLImageView
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.ss.android.ugc.aweme.bullet_lite.R

class NiuErrorView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  init {
    LayoutInflater.from(context).inflate(R.layout.niu_error_view, this)
    setBackgroundResource(R.color.niu_error_bg)
    // A null connector makes the comparison false, so the image stays visible.
    findViewById<ImageView>(R.id.iv_image).visibility =
      if (NiuSDKApiManager.getInstance().bulletNiuConnector?.isNewYearMode == true) GONE else VISIBLE
    // Without a connector or config, the title and reload button stay as inflated.
    NiuSDKApiManager.getInstance().bulletNiuConnector?.feNiuDisasterConfig?.let {
      val title = it.get("lynx_error_page_tips")?.asString
      if (title.isNotNullOrEmpty()) {
        findViewById<TextView>(R.id.tv_title).text = title
      }
      val showRetryBtn = it.get("lynx_error_page_show_retry_btn")
      // A missing key leaves the button visible.
      if (showRetryBtn != null && !showRetryBtn.asBoolean) {
        findViewById<TextView>(R.id.reload_button).visibility = View.GONE
      }
    }
  }

  fun setBackListener(click: View.OnClickListener) {
    findViewById<AutoRTLImageView>(R.id.iv_back).setOnClickListener(click)
  }

  fun setReloadListener(click: View.OnClickListener) {
    findViewById<TextView>(R.id.reload_button).setOnClickListener(click)
  }
}
