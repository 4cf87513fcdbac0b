// Stand-in for the SDK's on-demand engine kit installer, provided by the host.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

interface IKitDynamicFeature {
    fun install()

    fun checkInstalled(): Boolean
}
