/*
 * One method with no return value: the host receives the pieces the kit collected and does the
 * engine set-up itself.
 */
package com.bytedance.ies.bullet.kit.lynx;

import android.app.Application;

import com.bytedance.ies.bullet.kit.lynx.api.AbsTemplateProviderWrapper;
import com.bytedance.ies.bullet.kit.lynx.api.BackgroundImageLoaderWrapper;
import com.bytedance.ies.bullet.kit.lynx.api.DynamicHandlerWrapper;
import com.bytedance.ies.bullet.kit.lynx.api.NativeLibraryLoaderWrapper;
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle;

import java.util.Map;

/**
 * Sets up the engine environment in place of the kit's default set-up. Declared in Java because
 * implementations take the application and modules as non-null while the kit passes nullable ones.
 */
public interface ILynxInitializer {
    /**
     * The arguments come in the kit's wrapper types, modules maps names to classes, and isDebug is
     * a plain flag.
     */
    void initialize(Application application, NativeLibraryLoaderWrapper libraryLoader, ILynxBehaviorBundle behaviorBundle,
                    AbsTemplateProviderWrapper templateProvider, DynamicHandlerWrapper dynamicHandler,
                    Map<String, Class<?>> modules, BackgroundImageLoaderWrapper backgroundImageLoader, boolean isDebug);
}
