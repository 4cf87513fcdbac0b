/*
 * Lists the hooks BDLynxEnvManager calls while setting up Lynx. Each hook has a default, so an
 * implementer overrides only what it needs.
 */
package com.bytedance.sdk.bdlynx.core

import android.content.Context
import com.bytedance.sdk.bdlynx.base.util.BDLynxLogger
import com.bytedance.sdk.bdlynx.library.SoLibraryLoader
import com.zenlafen.jsbridge.LynxModule
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.provider.AbsTemplateProvider

interface LynxNeeds {

    /**
     * Only logs the load result; a failed load does not throw here.
     */
    fun libraryLoader(context: Context, libraryName: String) {
        val result = SoLibraryLoader.load(context, libraryName)
        if (result) {
            BDLynxLogger.info("BDLynxDepend", "load lynx.so success")
        } else {
            BDLynxLogger.info("BDLynxDepend", "load lynx.so failed")
        }
    }

    fun lynxModules(): MutableMap<String, Class<out LynxModule>> = mutableMapOf()

    fun templateProvider(): AbsTemplateProvider? = null

    val behaviors: List<Behavior>?
        get() = null

    val isCheckPropsSetter: Boolean
        get() = false
}
