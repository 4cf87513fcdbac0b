// Stand-in for the template engine's @font-face rule; only its source kind is used.
package com.zenlafen.tasm.fontface

class FontFace {
    /** A source given by URL (or data URI), or a locally installed font. */
    enum class TYPE {
        URL,
        LOCAL
    }
}
