/*
 * Dismissal and size settings, with the same 73% peekHeight default as the bottom sheet config.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

data class NiuBottomUpConfig(
    val cancelable: Boolean = true,
    val rightIn: Boolean = false,
    val worldHeight: Int = 0,
    val worldWidth: Int = 0,
    val peekWidth: Int = worldWidth,
    val peekHeight: Int = (worldHeight * 0.73f).toInt()
) {

}
