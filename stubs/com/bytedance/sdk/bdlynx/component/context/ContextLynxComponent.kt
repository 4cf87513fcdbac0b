// Stand-in for the engine set-up's context component: holds the application for other components.
package com.bytedance.sdk.bdlynx.component.context

import android.app.Application
import com.bytedance.sdk.bdlynx.base.LynxClassWarmer

class ContextLynxComponent(val application: Application) : LynxClassWarmer
