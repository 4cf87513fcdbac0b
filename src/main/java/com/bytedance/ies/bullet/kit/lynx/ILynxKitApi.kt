/*
 * Adds to a Bullet kit API the page class it creates and the outcome of the engine's process-wide
 * set-up.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.bullet.core.kit.IKitApi

/**
 * The engine kit's API: a Bullet kit whose instances are T and whose global settings come from an
 * ILynxKitGlobalSettingsProvider.
 */
interface ILynxKitApi<T : ILynxKitContainerApi> : IKitApi<T, ILynxKitGlobalSettingsProvider> {
    /**
     * Kept as a value because T is erased at run time.
     */
    val instanceType: Class<T>

    /** True once the engine environment was set up in this process. */
    val hasLynxInited: Boolean

    /** The failure of the last set-up attempt, if it failed. */
    val lynxInitError: Throwable?
}
