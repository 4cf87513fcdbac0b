// Stand-in for the template engine's layout (shadow) node.
package com.zenlafen.tasm.behavior.shadow

open class ShadowNode
