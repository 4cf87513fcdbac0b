// Stand-in for the template engine's background drawable: a colour drawable whose "Color" can be animated.
package com.zenlafen.tasm.behavior.ui.utils

import android.graphics.drawable.ColorDrawable

open class BackgroundDrawable : ColorDrawable()
