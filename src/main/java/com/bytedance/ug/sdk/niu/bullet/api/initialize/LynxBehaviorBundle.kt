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

/**
 * Supplies the Lynx component behaviors for a container; every resource loader here is built on
 * the single pipeline obtained from providerFactory.
 */
class LynxBehaviorBundle(private val providerFactory: ContextProviderFactory) :
    ILynxBehaviorBundle {

    override fun createBehaviors(): List<Behavior?>? {
        val loaderPipeline = providerFactory.provideInstance(IResourceLoaderPipeline::class.java)
        // Two loaders over the same pipeline that differ only in the boolean flag: lottie-view
        // gets this one, while the video, x-lottie and audio tags get the media one.
        val imageResourceLoader = XResourceLoader(loaderPipeline, providerFactory, true)
        val mediaResourceLoader = XResourceLoader(loaderPipeline, providerFactory, false)
        // Most components are registered under both an "x-" name and a plain name, each as its own
        // Behavior, so templates may use either spelling.
        val behaviors = mutableListOf<Behavior?>(
            // begin basic components
            ImageBehavior("image", true),
            FilterImageBehavior("filter-image"),
            InlineImageBehavior("inline-image"),
            XScrollViewBehavior("x-scroll-view"),
            XImpressionViewBehavior("x-impression-view"),
            XBounceViewBehavior("x-bounce-view"),
            XVideoBehavior(mediaResourceLoader, "x-video"),
            VideoBehavior(mediaResourceLoader, "video"),
            XLottieBehavior(mediaResourceLoader, "x-lottie"),
            LottieViewBehavior(imageResourceLoader, "lottie-view"),
            XSwiperBehavior("x-swiper"),
            SwiperBehavior("swiper"),
            XSwiperItemBehavior("x-swiper-item"),
            SwiperItemBehavior("swiper-item"),
            InputBehavior("input"),
            XInputBehavior("x-input"),
            XNestedScrollViewBehavior("x-nested-scroll-view"),
            XPickerBehavior("x-picker"),
            PickerBehavior("picker"),
            XTextareaBehavior("x-textarea"),
            TextareaBehavior("textarea"),
            XTextBehavior("x-text"),
            XInlineTextBehavior("x-inline-text"),
            XInlineImageBehavior("x-inline-image"),
            XInlineTruncationBehavior("x-inline-truncation"),
            XOverlayBehavior("x-overlay"),
            OverlayBehavior("overlay"),
            PickerViewColumnBehavior("picker-view-column"),
            XPickerViewColumnBehavior("x-picker-view-column"),
            PickerViewBehavior("picker-view"),
            XPickerViewBehavior("x-picker-view"),
            XBlockTouchBehavior("x-block-touch"),
            BlockTouchBehavior("block-touch"),
            // end basic components

            // begin uix
            object : Behavior("x-svg") {
                // Each createUI call builds a new UISvg with its own SvgOuterResourceLoader, which
                // reuses the pipeline and providerFactory captured when createBehaviors ran.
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
            XRefreshViewBehavior("x-refresh-view"),
            XRefreshHeaderBehavior("x-refresh-header"),
            XRefreshFooterBehavior("x-refresh-footer"),
            // end uix

            // begin audio
            XAudioBehavior(mediaResourceLoader, "x-audio"),
            AudioBehavior(mediaResourceLoader, "audio"),
            // end audio
        )

        // A new list and new loaders are created on every call; nothing is cached between calls.
        return behaviors
    }
}
