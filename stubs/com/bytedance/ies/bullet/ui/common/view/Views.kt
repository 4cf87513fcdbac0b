// Stand-in for the container framework's small views: the mirrored-in-RTL image view and the
// loading view and title bar interfaces.
package com.bytedance.ies.bullet.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class AutoRTLImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        scaleX = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
    }
}

interface IBulletLoadingView {
    fun show()
    fun hide()
}

interface IRefreshableTitleBar {
    fun setEnableReFresh(enable: Boolean)
    fun setRefreshListener(click: View.OnClickListener)
}
