/*
 * Gives delegates and providers one handle per page. Through it they reach the page's provider
 * factory for lookups, its kit API and where its template came from, and can hand back a failed
 * component load.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.view.View
import com.bytedance.ies.bullet.core.kit.IBulletInnerLogger
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.LogLevel
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent

/**
 * A loaded engine-kit page, as client delegates and settings providers see it.
 */
interface ILynxKitContainerApi : IKitInstanceApi {
    val providerFactory: ContextProviderFactory

    /**
     * Nullable, so code that reads it must allow for a page with no kit API.
     */
    val kitApi: ILynxKitApi<*>?

    val firstViewComponent: ViewComponent<out View>?
        get() = viewComponents.firstOrNull()

    /** Where the template came from ("file", "asset", "surl"), once loaded. */
    val templateLoadFrom: String?

    /** The template file on disk, when it came from one. */
    val templateFilePath: String?

    /** Gives a component-mode load that failed back to the container. */
    fun postReflow(e: Throwable)

    /** Logs through the host's inner logger. */
    fun printLog(msg: String) {
        // Does nothing when the factory has no IBulletInnerLogger; every line goes out at info
        // level.
        providerFactory.provideInstance(IBulletInnerLogger::class.java)?.onLog(msg, LogLevel.I)
    }
}
