/*
 * Callback contract for reporting that the keyboard popped up or closed, with its height.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

interface KeyBoardController {

    fun onKeyBoardChange(popUp: Boolean, keyboardHeight: Int)
}
