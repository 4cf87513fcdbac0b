// Stand-in for the x-element text emoji entry.
package com.bytedance.ies.xelement.text.emoji

class LynxBaseEmoji {
    var detailLynxEmoji: LynxEmoji? = null
    var iconId: Int = 0
    var localFilePath: String? = null
    var text: String? = null
}
