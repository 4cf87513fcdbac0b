// Stand-in for the template engine's view creation callback.
package com.zenlafen.tasm.navigator

import com.zenlafen.tasm.LynxView

fun interface LynxViewCreationListener {
    fun onReady(view: LynxView?)
}
