// Stand-in for the SDK's untyped engine behaviour bundle.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

interface ILynxBehaviorBundle {
    fun createBehaviors(): List<*>
}
