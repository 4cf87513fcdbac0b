// Stand-in for the common UI helpers: dp/px conversion with the display density, and margin updates.
package com.bytedance.common.utility

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

object UIUtils {
    /** Passed to [updateLayoutMargin] for a margin that stays as it is. */
    const val LAYOUT_PARAMS_KEEP_OLD = -3

    private fun density(context: Context?): Float =
        (context?.resources ?: Resources.getSystem()).displayMetrics.density

    /** [dp] in px; without a context the system display density is used. */
    @JvmStatic
    fun dip2Px(context: Context?, dp: Float): Float = dp * density(context)

    /** [px] in dp, rounded to the nearest whole dp. */
    @JvmStatic
    fun px2dip(context: Context, px: Float): Int = (px / density(context) + 0.5f).toInt()

    /**
     * Sets the four margins of [view] (in px); [LAYOUT_PARAMS_KEEP_OLD] leaves that margin unchanged.
     * Views without margin layout params are left alone.
     */
    @JvmStatic
    fun updateLayoutMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (left != LAYOUT_PARAMS_KEEP_OLD) lp.leftMargin = left
        if (top != LAYOUT_PARAMS_KEEP_OLD) lp.topMargin = top
        if (right != LAYOUT_PARAMS_KEEP_OLD) lp.rightMargin = right
        if (bottom != LAYOUT_PARAMS_KEEP_OLD) lp.bottomMargin = bottom
        view.layoutParams = lp
    }
}
