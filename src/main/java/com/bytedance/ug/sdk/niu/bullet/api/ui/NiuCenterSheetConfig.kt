package com.bytedance.ug.sdk.niu.bullet.api.ui

/**
 * A width or height of 0 or less wraps the content. keyboardOnStyle places the sheet while the
 * keyboard is up, keyboardOffStyle otherwise.
 */
data class NiuCenterSheetConfig(
    val keyboardOnStyle: KeyboardStyle = KeyboardStyle(),
    val keyboardOffStyle: KeyboardStyle = KeyboardStyle(),
    val cancelable: Boolean = true,
    val showClose: Boolean = false,
    val width: Int = 0,
    val height: Int = 0
)
