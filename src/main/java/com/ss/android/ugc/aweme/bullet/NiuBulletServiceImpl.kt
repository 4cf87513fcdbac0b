/*
 * Implements INiuBulletService on the Niu Bullet library. openSchema goes through a single
 * processor, isNiuBulletSchema defers to NiuBulletSchemaManager, and warmClass hands three class
 * warmers (image, swiper and Lottie) to a library routine as one list.
 */
package com.ss.android.ugc.aweme.bullet

import android.content.Context
import com.bytedance.ies.xelement.banner.SwiperClassWarmer
import com.bytedance.ies.xelement.bytedlottie.BytedLottieClassWarmer
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuBulletSchemaManager
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuBulletSchemaProcessor
import com.zenlafen.tasm.BehaviorClassWarmer
import com.zenlafen.tasm.ui.image.UIImageClassWarmer

class NiuBulletServiceImpl : INiuBulletService {
    /**
     * The processor is created once per service instance, so every openSchema call reuses the same
     * NiuBulletSchemaProcessor.
     */
    private val processor: NiuBulletSchemaProcessor = NiuBulletSchemaProcessor()

    override fun openSchema(context: Context, schema: String): Boolean {
        return processor.onOpenSchema(context, schema)
    }

    override fun isNiuBulletSchema(schema: String?): Boolean {
        return NiuBulletSchemaManager.isBulletSchema(schema)
    }

    override fun warmClass() {
        val warmers = listOf<BehaviorClassWarmer>(
            UIImageClassWarmer(),
            SwiperClassWarmer(),
            BytedLottieClassWarmer(),
        )
        com.bytedance.sdk.bdlynx.e.x69_a.a.a(warmers)
    }

    /**
     * This returns true unconditionally.
     */
    override fun isBulletPluginAvailable(): Boolean {
        return true
    }
}
