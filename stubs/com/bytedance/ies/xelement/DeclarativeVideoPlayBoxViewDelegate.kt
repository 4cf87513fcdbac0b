// Stand-in for the x-element video play box delegate that hosts supply (type only).
package com.bytedance.ies.xelement

interface DeclarativeVideoPlayBoxViewDelegate
