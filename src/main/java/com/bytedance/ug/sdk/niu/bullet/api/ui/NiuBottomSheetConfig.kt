/*
 * Sizing and dismissal settings for the bottom sheet; mode takes one of the constants below.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

/**
 * The size defaults come from the world sizes: worldHeight 1000 gives a peekHeight of 730.
 */
data class NiuBottomSheetConfig(
    val mode: Int = FIXED_NOT_EXPANDABLE,
    val cancelable: Boolean = true,
    val worldWidth: Int = 0,
    val worldHeight: Int = 0,
    val touchLimit: Int = 0,
    val peekWidth: Int = worldWidth,
    val peekHeight: Int = (worldHeight * 0.73f).toInt()
) {
    companion object {
        const val FIXED_NOT_EXPANDABLE = 0

        const val FIXED_EXPANDABLE = 1

        const val AUTO_NOT_EXPANDABLE = 2

        const val AUTO_EXPANDABLE = 3
    }


}
