// Stand-in for the container framework's bridge types: events sent to a page, bridge methods and
// the bridge registry.
package com.bytedance.ies.bullet.core.kit.bridge

interface IEvent {
    val name: String?
    val params: Any?
}

interface IBridgeMethod

interface IBridgeRegistry
