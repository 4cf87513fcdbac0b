// Stand-in for the template engine's devtool card listener: asked to open a page URL.
package com.zenlafen.devtoolwrapper

interface LynxDevtoolCardListener {
    fun open(url: String?)
}
