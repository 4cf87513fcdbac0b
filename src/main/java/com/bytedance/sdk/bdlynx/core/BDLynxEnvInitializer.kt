/*
 * Declares one hook that receives every engine set-up input in the engine's own types, whereas
 * ILynxInitializer receives the kit's wrappers.
 */
package com.bytedance.sdk.bdlynx.core

import android.app.Application
import com.zenlafen.jsbridge.LynxModule
import com.zenlafen.tasm.IDynamicHandler
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider

/**
 * A host hook that replaces the default engine environment set-up in BDLynxEnvManager.init.
 */
interface BDLynxEnvInitializer {
    /**
     * Every argument except isDebug may be null, so an implementation has to handle each piece
     * being absent.
     */
    fun initialize(
        application: Application?,
        libraryLoader: INativeLibraryLoader?,
        behaviorBundle: BehaviorBundle?,
        templateProvider: AbsTemplateProvider?,
        dynamicHandler: IDynamicHandler?,
        modules: Map<String, Class<out LynxModule>>?,
        backgroundImageLoader: BackgroundImageLoader?,
        isDebug: Boolean
    )
}
