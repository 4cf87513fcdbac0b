// Stand-in for the template engine's custom event: the sending UI's sign, the event name and its params.
package com.zenlafen.tasm.event

class LynxCustomEvent(val sign: Int, val name: String, params: Map<String, Any>) {
    val params: Map<String, Any> = params.toMap()

    override fun toString(): String = "LynxCustomEvent(sign=$sign, name=$name, params=$params)"
}
