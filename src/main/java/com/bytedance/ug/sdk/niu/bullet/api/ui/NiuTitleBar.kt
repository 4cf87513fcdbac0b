/*
 * A white title bar view that inflates its layout into itself and exposes the title, refresh
 * button and back icon. Each method looks its child view up by id on every call. Refresh
 * visibility and the refresh listener are provided for IRefreshableTitleBar.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ies.bullet.ui.common.view.AutoRTLImageView
import com.bytedance.ies.bullet.ui.common.view.IRefreshableTitleBar
import com.ss.android.ugc.aweme.bullet_lite.R

class NiuTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), IRefreshableTitleBar {


    init {
        // Passing this as root attaches the inflated children directly to this FrameLayout, which
        // lets the findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.niu_title_bar, this)
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Writes only while the title is empty, so when called repeatedly the first non-empty title
     * stays.
     */
    fun setTitleIfMissing(title: CharSequence) {
        if (findViewById<TextView>(R.id.tv_title).text.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    override fun setEnableReFresh(enable: Boolean) {
        // GONE also removes the button's layout space, not just its drawing.
        findViewById<Button>(R.id.btn_refresh).visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun setRefreshListener(click: OnClickListener) {
        findViewById<Button>(R.id.btn_refresh).setOnClickListener(click)
    }

    fun setBackListener(click: OnClickListener) {
        findViewById<AutoRTLImageView>(R.id.iv_back).setOnClickListener(click)
    }
}
