// Stand-in for the template engine's template provider: fetches template bytes for a URL.
package com.zenlafen.tasm.provider

abstract class AbsTemplateProvider {
    abstract fun loadTemplate(url: String, callback: Callback?)

    interface Callback {
        fun onSuccess(data: ByteArray?)
        fun onFailed(msg: String?)
    }
}
