/*
 * Holds process-wide settings read by BDLynxEnvManager.init and BDLynxTemplateProvider. Set them
 * before init runs, because init reads them during its only run.
 */
package com.bytedance.sdk.bdlynx.core

import android.app.Application
import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import com.bytedance.sdk.bdlynx.template.provider.api.TemplateProvider
import com.zenlafen.tasm.base.AbsLogDelegate

object BDLynxDepend {
    var keyLogDelegate: AbsLogDelegate? = null

    var initializer: BDLynxEnvInitializer? = null

    var templateProviderBuilder: (() -> List<TemplateProvider>)? = null

    var bdlLynxModuleListBuilder: (() -> List<LynxClassWarmer>)? = null

    var debuggable = false

    /**
     * The default keeps every LynxNeeds default: the bundled library loader, no modules, no
     * template provider and no behaviors.
     */
    var lynxNeeds: LynxNeeds = object : LynxNeeds {}

    var context: Application? = null

}
