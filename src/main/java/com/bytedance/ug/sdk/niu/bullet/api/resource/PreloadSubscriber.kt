/*
 * Receives the decoded bitmap of one preload request and stores it in NiuImageLruCache under its
 * file URI, so later loads can reuse it. A null bitmap is ignored, exceptions while caching are
 * swallowed, and failures are only logged.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.graphics.Bitmap
import android.net.Uri
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage

internal class PreloadSubscriber(
    private val fileUri: Uri,
    private val lowQuality: Boolean,
    private val helper: NiuImageHelper
) : BaseBitmapDataSubscriber() {
    override fun onNewResultImpl(bitmap: Bitmap?) {
        runCatching {
            bitmap?.let {
                NiuImageLruCache.put(fileUri, it)
                BulletLogger.d(NiuImageHelper.TAG, "preload success, src = $fileUri")
            }
        }
    }

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage?>?>) {
        BulletLogger.d(NiuImageHelper.TAG, "preload failed, src = $fileUri")
    }
}
