/*
 * Immutable bottom-sheet settings in which the peek size defaults from the world size.
 */
package com.ss.android.ugc.aweme.bullet.config

/**
 * peekHeight defaults to 73% of worldHeight, truncated, so a worldHeight of 1000 gives 730, and
 * peekWidth defaults to worldWidth.
 */
data class NiuBottomSheetConfig(

    val mode: Int = 0,

    val cancelable: Boolean = true,

    val worldWidth: Int = 0,

    val worldHeight: Int = 0,

    val touchLimit: Int = 0,

    val peekWidth: Int = worldWidth,

    val peekHeight: Int = (worldHeight * 0.73f).toInt()
) {

    companion object {

    }
}
