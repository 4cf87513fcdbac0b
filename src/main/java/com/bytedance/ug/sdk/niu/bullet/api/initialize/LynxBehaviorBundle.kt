/*
 * Builds the list of Lynx component behaviors that a Lynx view can use, each bound to a tag name
 * such as "image" or "x-video". It takes the resource loader pipeline from the context provider
 * factory once and wraps it in two XResourceLoader instances that differ only in their boolean
 * flag. Those loaders go to the behaviors that load media. The svg behavior is declared inline so
 * that every UISvg it creates gets an outer loader built from the same pipeline and factory.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.bytedance.ug.sdk.niu.bullet.api.resource.SvgOuterResourceLoader
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.component.svg.SvgLoader
import com.zenlafen.component.svg.UISvg
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxBehaviorBundle(private val providerFactory: ContextProviderFactory) :
    ILynxBehaviorBundle {

    override fun createBehaviors(): List<Behavior?>? {
        // Fetched once per createBehaviors call and shared by both XResourceLoaders and by every
        // SvgOuterResourceLoader created later for x-svg elements.
        val loaderPipeline = providerFactory.provideInstance(IResourceLoaderPipeline::class.java)
        // Built with the flag set to true; among the entries below, only LottieBehavior for
        // "lottie-view" receives it.
        val imageResourceLoader = XResourceLoader(loaderPipeline, providerFactory, true)
        // Built with the flag set to false; shared by the x-video, video, x-lottie, x-audio and
        // audio behaviors.
        val mediaResourceLoader = XResourceLoader(loaderPipeline, providerFactory, false)
        // Many tags come in pairs, one with the "x-" prefix and one without, and each tag is
        // served by its own behavior class. The element type is nullable, so the list accepts null
        // entries.
        val behaviors = mutableListOf<Behavior?>(
            // begin basic components
            ImageBehavior("image", true),
            FilterImageBehavior("filter-image"),
            FrescoInlineImageBehavior("inline-image"),
            ScrollViewBehavior("x-scroll-view"),
            ImpressionViewBehavior("x-impression-view"),
            BounceViewBehavior("x-bounce-view"),
            VideoBehavior(mediaResourceLoader, "x-video"),
            VideoBehavior2(mediaResourceLoader, "video"),
            LottieViewBehavior(mediaResourceLoader, "x-lottie"),
            LottieBehavior(imageResourceLoader, "lottie-view"),
            SwiperBehavior2("x-swiper"),
            SwiperBehavior("swiper"),
            SwiperItemBehavior2("x-swiper-item"),
            SwiperItemBehavior("swiper-item"),
            InputBehavior("input"),
            InputBehavior2("x-input"),
            NestedScrollBehavior("x-nested-scroll-view"),
            PickerViewBehavior("x-picker"),
            PickerBehavior("picker"),
            TextAreaViewBehavior("x-textarea"),
            TextAreaViewBehavior2("textarea"),
            TextBehavior("x-text"),
            InlineTextBehavior("x-inline-text"),
            InlineImageBehavior("x-inline-image"),
            InlineTruncationBehavior("x-inline-truncation"),
            OverlayViewBehavior("x-overlay"),
            OverlayViewBehavior2("overlay"),
            PickerColumnBehavior("picker-view-column"),
            PickerColumnBehavior2("x-picker-view-column"),
            PickViewBehavior("picker-view"),
            PickViewBehavior2("x-picker-view"),
            BlockTouchBehavior("x-block-touch"),
            BlockTouchBehavior2("block-touch"),
            // end basic components

            // begin uix
            object : Behavior("x-svg") {
                // Runs each time an x-svg element is created, not while the list is built. Each
                // UISvg therefore gets its own SvgOuterResourceLoader, while the loaderPipeline
                // and providerFactory captured from createBehaviors are shared.
                override fun createUI(context: LynxContext): LynxUI<*> {
                    return UISvg(context).also { lynxUI ->
                        lynxUI.setOuterResourceLoader(SvgOuterResourceLoader(
                            loaderPipeline,
                            providerFactory
                        ))
                    }
                }
            },
            SvgLoader.svgBehavior(),
            RefreshViewBehavior("x-refresh-view"),
            RefreshHeaderBehavior("x-refresh-header"),
            RefreshFooterBehavior("x-refresh-footer"),
            // end uix

            // begin audio
            AudioBehavior(mediaResourceLoader, "x-audio"),
            AudioBehavior2(mediaResourceLoader, "audio"),
            // end audio
        )

        // A new list and new loaders are built on every call, and nothing is cached between calls.
        return behaviors
    }
}
