// Stand-in for the x-element inline-image layout node.
package com.bytedance.ies.xelement.text.inlineimage

import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxInlineImageShadowNode : ShadowNode()
