// Stand-in for the template engine's behaviour bundle: a source of behaviours handed to the env at init.
package com.zenlafen.tasm.behavior

interface BehaviorBundle {
    fun create(): List<Behavior>
}
