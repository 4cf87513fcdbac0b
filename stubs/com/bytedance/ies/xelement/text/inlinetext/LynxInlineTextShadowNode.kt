// Stand-in for the x-element inline-text layout node.
package com.bytedance.ies.xelement.text.inlinetext

import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxInlineTextShadowNode : ShadowNode()
