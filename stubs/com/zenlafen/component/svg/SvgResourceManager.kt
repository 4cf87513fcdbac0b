// Stand-in for the template engine's SVG resource manager; only its outer-resource hooks are used.
package com.zenlafen.component.svg

class SvgResourceManager {
    /** Loads an SVG source the engine does not load itself. */
    interface ISvgOuterResourceLoader {
        fun loadResource(srcUrl: String, callback: ISvgOuterLoadCallback)
    }

    interface ISvgOuterLoadCallback {
        fun onSuccess(path: String, isAsset: Boolean)
        fun onFail(msg: String?)
    }
}
