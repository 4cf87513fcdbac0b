package com.bytedance.ug.sdk.niu.bullet.api.ui

import android.view.MotionEvent
import android.view.View

// Consumes every touch on the sheet so it does not reach the layout behind it.
internal object BottomSheetTouchConsumer : View.OnTouchListener {
    /**
     * Returns true for every event, null included, without reading it.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = true
}
