/*
 * Derives a page's Bullet context and resource loader pipeline from the one factory an implementer
 * supplies.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.bullet.core.BulletContext
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

/**
 * What an engine-kit page looks things up in: its provider factory.
 */
interface LynxContextBuilder {
    val providerFactory: ContextProviderFactory

    /**
     * Each read builds a new BulletContext around the same factory.
     */
    val context: BulletContext?
        get() = BulletContext(providerFactory)

    val loaderPipeline: IResourceLoaderPipeline?
        get() = providerFactory.provideInstance(IResourceLoaderPipeline::class.java)
}
