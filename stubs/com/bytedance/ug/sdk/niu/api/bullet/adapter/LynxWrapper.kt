// Stand-in for the SDK's engine-object wrappers: each hands out the wrapped engine object untyped, so
// the SDK side needs no engine classes. The named wrappers are the same type as LynxWrapper.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

interface LynxWrapper {
    fun get(): Any?
}

typealias NativeLibraryLoaderWrapper = LynxWrapper

typealias AbsTemplateProviderWrapper = LynxWrapper

typealias DynamicHandlerWrapper = LynxWrapper

typealias BackgroundImageLoaderWrapper = LynxWrapper
