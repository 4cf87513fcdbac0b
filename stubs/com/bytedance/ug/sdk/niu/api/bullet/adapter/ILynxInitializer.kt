// Stand-in for the SDK's host engine initializer, which a host may provide to set up the engine itself.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

import android.app.Application

interface ILynxInitializer {
    fun initialize(
        application: Application,
        libraryLoader: NativeLibraryLoaderWrapper?,
        behaviorBundle: ILynxBehaviorBundle?,
        templateProvider: AbsTemplateProviderWrapper?,
        dynamicHandler: DynamicHandlerWrapper?,
        modules: Map<String, Class<*>>,
        backgroundImageLoader: BackgroundImageLoaderWrapper?,
        enableLynxDebug: Boolean
    )
}
