// Stand-in for the engine set-up's environment facts: engine version, application and debug switch.
package com.bytedance.sdk.bdlynx.base

import android.app.Application
import com.zenlafen.tasm.LynxEnv

object LynxEnvironment {
    var application: Application? = null
        private set
    var debuggable: Boolean = false
        private set

    fun getLynxVersion(): String = LynxEnv.inst().lynxVersion

    fun init(app: Application) {
        application = app
    }

    fun setDebuggable(debug: Boolean) {
        debuggable = debug
    }
}
