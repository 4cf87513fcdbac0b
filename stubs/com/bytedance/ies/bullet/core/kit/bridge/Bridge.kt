// Stand-in for the container framework's bridge types: events sent to a page, bridge methods and
// the bridge registry.
package com.bytedance.ies.bullet.core.kit.bridge

interface IEvent {
    val name: String?
    val params: Any?
}

/** A bridge a page calls by name; the result map reaches the callback. */
interface IBridgeMethod {
    val name: String

    fun handle(params: Map<String, Any?>, callback: (Map<String, Any?>) -> Unit)
}

/** A container's bridges. */
interface IBridgeRegistry {
    val methods: List<IBridgeMethod>

    /** Calls the bridge named [name], as the container's page does; false when there is none. */
    fun call(name: String, params: Map<String, Any?>, callback: (Map<String, Any?>) -> Unit): Boolean =
        methods.firstOrNull { it.name == name }?.handle(params, callback) != null
}
