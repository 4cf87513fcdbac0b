package com.bytedance.ug.sdk.niu.bullet.api.ui

// 键盘上的窗口配置
data class KeyboardStyle(
    val mode: String = "center",
    val distance: Int = 0
)
