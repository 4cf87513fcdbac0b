// Stand-in for the app's template-page service interface (the plug-in implements it).
package com.ss.android.ugc.aweme.bullet.api

import android.app.Application
import android.content.Context
import androidx.fragment.app.DialogFragment

interface ILynxService {
    fun initLynxEnv(application: Application)

    fun openSchema(context: Context, schema: String): Boolean

    fun isLynxSchema(host: String?): Boolean

    /** The open popup with this container id, or null. */
    fun trackContainerId(id: String): DialogFragment?
}
