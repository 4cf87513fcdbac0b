// Stand-in for the x-element string helper.
package com.bytedance.ies.xelement

fun String?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()
