// Stand-in for the x-element configuration and its builder.
package com.bytedance.ies.xelement

import android.content.Context

class XElementConfigLite private constructor(
    val declarativeVideoPlayBoxViewProvider: ((Context) -> DeclarativeVideoPlayBoxViewDelegate?)?
) {
    class Builder {
        private var declarativeVideoPlayBoxViewProvider: ((Context) -> DeclarativeVideoPlayBoxViewDelegate?)? = null

        fun setDeclarativeVideoPlayBoxViewProvider(provider: (Context) -> DeclarativeVideoPlayBoxViewDelegate?): Builder {
            declarativeVideoPlayBoxViewProvider = provider
            return this
        }

        fun build(): XElementConfigLite = XElementConfigLite(declarativeVideoPlayBoxViewProvider)
    }
}
