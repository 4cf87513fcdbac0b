/*
 * Supplies Bullet's Lynx kit with an initializer taken from the host's Niu Lynx dependency.
 * createLynxGlobalSettingsProvider returns a provider whose createLynxInitializer looks that
 * initializer up through NiuBulletEnv.depend. When one is present, it is wrapped so that Bullet's
 * initialize call is forwarded with every Bullet-side wrapper and behavior bundle converted to the
 * Niu adapter types. The convert overloads build delegating adapters that keep the original object
 * and call it on each request.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.app.Application

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxInitializer
import com.bytedance.ies.bullet.kit.lynx.ILynxKitGlobalSettingsProvider
import com.bytedance.ies.bullet.kit.lynx.api.AbsTemplateProviderWrapper
import com.bytedance.ies.bullet.kit.lynx.api.BackgroundImageLoaderWrapper
import com.bytedance.ies.bullet.kit.lynx.api.DynamicHandlerWrapper
import com.bytedance.ies.bullet.kit.lynx.api.NativeLibraryLoaderWrapper
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.bytedance.ies.bullet.kit.lynx.export.ILynxGlobalSettingsBundle
import com.bytedance.ies.bullet.kit.web.export.IWebGlobalSettingsBundle
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.bullet.adapter.LynxWrapper

internal class NiuGlobalSettingsBundle : ILynxGlobalSettingsBundle, IWebGlobalSettingsBundle {

    override fun createLynxGlobalSettingsProvider(providerFactory: ContextProviderFactory): ILynxKitGlobalSettingsProvider {
        return object : ILynxKitGlobalSettingsProvider {

            override fun createLynxInitializer(providerFactory: ContextProviderFactory): ILynxInitializer? {
                // A null depend, Lynx dependency or initializer makes this provider return null
                // instead of an initializer.
                val lynxDepend = NiuBulletEnv.depend?.provideLynxDepend()
                // 不为空则可以直接外部实现，直接桥接
                lynxDepend?.getLynxInitializer()?.let {
                    return convert(it)
                }
                return null
            }

            /**
             * Adapts a Niu initializer to Bullet's ILynxInitializer; only the call is translated,
             * and the work is done by the Niu initializer.
             */
            fun convert(initializer: com.bytedance.ug.sdk.niu.api.bullet.adapter.ILynxInitializer): ILynxInitializer {
                return object : ILynxInitializer {
                    override fun initialize(
                        application: Application,
                        libraryLoaderWrapper: NativeLibraryLoaderWrapper?,
                        behaviorBundle: ILynxBehaviorBundle?,
                        templateProviderWrapper: AbsTemplateProviderWrapper?,
                        dynamicHandlerWrapper: DynamicHandlerWrapper?,
                        modules: Map<String, Class<*>>,
                        backgroundImageLoaderWrapper: BackgroundImageLoaderWrapper?,
                        enableLynxDebug: Boolean
                    ) {
                        // Null wrappers stay null, and modules and enableLynxDebug are passed
                        // through unchanged.
                        initializer.initialize(
                            application,
                            libraryLoaderWrapper?.let { convert(it) },
                            behaviorBundle?.let { convert(it) },
                            templateProviderWrapper?.let { convert(it) },
                            dynamicHandlerWrapper?.let { convert(it) },
                            modules,
                            backgroundImageLoaderWrapper?.let { convert(it) },
                            enableLynxDebug
                        )
                    }
                }
            }

            /**
             * Calls lynxWrapper.get() on every request rather than capturing its value, so the
             * adapter returns whatever the Bullet wrapper holds at that moment; the four wrapper
             * arguments in initialize go through this overload.
             */
            fun convert(lynxWrapper: com.bytedance.ies.bullet.kit.lynx.api.LynxWrapper): LynxWrapper {
                return object : LynxWrapper {
                    override fun get(): Any? {
                        return lynxWrapper.get()
                    }
                }
            }

            /**
             * Each createBehaviors call asks the Bullet bundle again, so the list comes from that
             * bundle and is not kept by this adapter.
             */
            fun convert(behaviorBundle: ILynxBehaviorBundle): com.bytedance.ug.sdk.niu.api.bullet.adapter.ILynxBehaviorBundle {
                return object : com.bytedance.ug.sdk.niu.api.bullet.adapter.ILynxBehaviorBundle {
                    override fun createBehaviors(): List<*> {
                        return behaviorBundle.createBehaviors()
                    }
                }
            }
        }
    }
}
