// Stand-in for the template engine's inline image layout node.
package com.zenlafen.tasm.ui.image

import com.zenlafen.tasm.behavior.shadow.ShadowNode

open class FrescoInlineImageShadowNode : ShadowNode()
