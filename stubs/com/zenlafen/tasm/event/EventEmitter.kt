// Stand-in for the template engine's event emitter: keeps the custom events sent to the page, in order.
package com.zenlafen.tasm.event

class EventEmitter {
    private val events = ArrayList<LynxCustomEvent>()

    fun sendCustomEvent(event: LynxCustomEvent) {
        synchronized(events) { events += event }
    }

    /** The events sent so far, oldest first. */
    val sentEvents: List<LynxCustomEvent>
        get() = synchronized(events) { events.toList() }
}
