// Stand-in for the SDK's plug-in depend, implemented by the host and set on NiuBulletEnv.depend.
// Every provider defaults to null ("not provided"); the host overrides the ones it has. The page
// activity closes at once when provideCommonDepend() gives null.
package com.bytedance.ug.sdk.niu.api.bullet.depend

import android.content.Context
import com.bytedance.ug.sdk.niu.api.bullet.adapter.IBulletNativeLibraryLoader
import com.bytedance.ug.sdk.niu.api.bullet.adapter.IKitDynamicFeature
import com.bytedance.ug.sdk.niu.api.bullet.adapter.ILynxInitializer

interface INiuBulletDepend {
    fun provideCommonDepend(): INiuCommonDepend? = null

    fun provideLoadDepend(): INiuLoadDepend? = null

    fun provideLynxDynamicFeature(): INiuLynxDynamicFeatureDepend? = null

    fun provideDebugDepend(): INiuDebugDepend? = null

    fun provideLynxDepend(): INiuLynxDepend? = null

    fun provideXElementDepend(): INiuXElementDepend? = null

    fun provideUiDepend(): INiuUiDepend? = null
}

/** Native library loading for the engine. */
interface INiuLoadDepend {
    val libraryLoader: IBulletNativeLibraryLoader
}

/** Whether the engine kit is installed on demand, and the installer that does it. */
interface INiuLynxDynamicFeatureDepend {
    fun enableDynamicFeature(): Boolean = false

    fun provideDynamicInstaller(): IKitDynamicFeature? = null
}

interface INiuDebugDepend {
    fun isXDebuggerEnabled(): Boolean = false
}

interface INiuLynxDepend {
    /** A host engine initializer that replaces the built-in set-up; null keeps the built-in one. */
    fun getLynxInitializer(): ILynxInitializer? = null

    /** Handed to pages as the "settings" constant. */
    fun getLynxSettingsMap(): Any? = null
}

interface INiuXElementDepend {
    /** Must be an x-element video play-box delegate when the host provides one. */
    fun getDeclarativeVideoPlayBoxViewDelegate(context: Context): Any? = null

    fun getLynxEmojiAdapter(context: Context): INiuEmojiAdapter? = null
}

interface INiuUiDepend {
    fun getLoadingViewDelayShowMs(): Long? = null

    fun getAnimFadeIn(): Int? = null

    fun getAnimFadeOut(): Int? = null
}
