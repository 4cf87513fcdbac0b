/*
 * Claims only schemas with the niu2021 authority or the aweme scheme and returns false for all
 * others. The first path segment picks the handler: lynx_popup opens a panel queued through the
 * connector with isFromLynx false, and any other segment, including none, opens the container
 * activity.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.content.Context
import android.net.Uri

/**
 * 一段 schema 的入口，在这里做 niu 链接的接管
 * */
class NiuBulletSchemaProcessor : BulletLocalSchemaListener {
    override fun onOpenSchema(ctx: Context, schema: String): Boolean {
        val uri = Uri.parse(schema)
        val authority = uri.authority

        if (authority != NiuBulletSchemaManager.AUTHORITY_NIU && uri.scheme != NiuBulletSchemaManager.SCHEME_AWEME) {
            return false
        }
        val pathTag = uri.pathSegments?.firstOrNull()

        val handler: AbsBulletSchemaHandler = when (pathTag) {
            "lynx_page" -> {
                NiuBulletActivityHandler(ctx)
            }
            "lynx_popup" -> {
                NiuBulletPanelHandler(ctx, false)
            }
            else -> {
                NiuBulletActivityHandler(ctx)
            }
        }
        return handler.handle(schema)
    }
}
