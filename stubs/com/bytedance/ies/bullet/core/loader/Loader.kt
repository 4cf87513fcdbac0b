// Stand-in for the container framework's loader helpers: the native library loader and the
// builder of the URI a container loads.
package com.bytedance.ies.bullet.core.loader

import android.net.Uri
import com.bytedance.ies.bullet.kit.web.param.BaseWebKitParamsBuilder

interface IBulletNativeLibraryLoader {
    fun loadLibrary(libName: String)
}

/**
 * Builds the loader URI a container loads, bullet://bullet?url=<kit URI>, from the kit URI set last
 * (setUrl or setUrlBuilder); empty when none was set.
 */
class BulletLoaderParamsUriBuilder {
    private var url: Uri? = null
    private var urlBuilder: BaseWebKitParamsBuilder? = null

    fun setUrlBuilder(builder: BaseWebKitParamsBuilder) = apply { urlBuilder = builder; url = null }

    fun setUrl(uri: Uri) = apply { url = uri; urlBuilder = null }

    fun createBuilder(): Uri.Builder = Uri.Builder().apply {
        (url ?: urlBuilder?.createBuilder()?.build())?.let {
            scheme("bullet").authority("bullet").appendQueryParameter("url", it.toString())
        }
    }
}
