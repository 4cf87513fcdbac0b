// Stand-in for the x-element text emoji detail (no fields used).
package com.bytedance.ies.xelement.text.emoji

class LynxEmoji
