// Stand-in for the SDK's native library loader, provided by the host.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

interface IBulletNativeLibraryLoader {
    fun loadLibrary(libName: String)
}
