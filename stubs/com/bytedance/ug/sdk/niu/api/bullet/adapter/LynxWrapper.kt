// Stand-in for the SDK's engine-object wrappers: each hands out the wrapped engine object untyped, so
// the SDK side needs no engine classes.
package com.bytedance.ug.sdk.niu.api.bullet.adapter

interface LynxWrapper {
    fun get(): Any?
}

interface NativeLibraryLoaderWrapper : LynxWrapper

interface AbsTemplateProviderWrapper : LynxWrapper

interface DynamicHandlerWrapper : LynxWrapper

interface BackgroundImageLoaderWrapper : LynxWrapper
