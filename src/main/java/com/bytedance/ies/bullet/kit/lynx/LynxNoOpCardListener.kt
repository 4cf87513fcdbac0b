/*
 * A devtool card listener whose open callback ignores the given URL.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.zenlafen.devtoolwrapper.LynxDevtoolCardListener

object LynxNoOpCardListener : LynxDevtoolCardListener {
    override fun open(url: String?) {
        // no op
    }
}
