// Stand-in for the app's container service interface, implemented by the host and registered with
// the service manager.
package com.ss.android.ugc.aweme.bullet.api

import com.bytedance.ies.bullet.base.IBulletBase

interface IBulletService {
    val bulletCoreProvider: IBulletBase

    /** Makes sure the container core is set up with the given kit api enabled. */
    fun ensureInitialized(kitApi: Class<*>)
}
