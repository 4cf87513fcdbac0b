// Stand-in for the x-element inline-truncation layout node.
package com.bytedance.ies.xelement.text.inlinetruncation

import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxInlineTruncationShadowNode : ShadowNode()
