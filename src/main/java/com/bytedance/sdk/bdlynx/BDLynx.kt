/*
 * Acts as the process-wide entry point that sets up the Lynx environment and routes template
 * requests. init fills BDLynxDepend through the caller's block, starts LynxEnvironment, registers
 * components, starts BDLynxEnvManager, attaches global template providers, and only then sets
 * initialized. The get and preload calls all go to one shared default manager and return early
 * until init has finished. useTemplateManager hands out further named managers kept in a
 * concurrent map.
 */
package com.bytedance.sdk.bdlynx

import android.app.Application
import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import com.bytedance.sdk.bdlynx.base.LynxEnvironment
import com.bytedance.sdk.bdlynx.base.util.BDLynxLogger
import com.bytedance.sdk.bdlynx.base.util.BuiltinComponentLoader
import com.bytedance.sdk.bdlynx.base.registry.ComponentRegistry
import com.bytedance.sdk.bdlynx.component.context.ContextLynxComponent
import com.bytedance.sdk.bdlynx.core.BDLynxDepend
import com.bytedance.sdk.bdlynx.core.BDLynxEnvManager
import com.bytedance.sdk.bdlynx.template.DefaultTemplateManager
import com.bytedance.sdk.bdlynx.template.TemplateCallback
import com.bytedance.sdk.bdlynx.template.TemplateManager
import com.bytedance.sdk.bdlynx.template.provider.model.Template
import com.bytedance.sdk.bdlynx.template.provider.model.TemplateOptions
import com.bytedance.sdk.bdlynx.template.provider.model.TemplateProvider
import java.util.concurrent.ConcurrentHashMap

object BDLynx {

    const val DEFAULT = "default"
    private const val TAG = "BDLynx"

    val lynxVersion: String = LynxEnvironment.getLynxVersion()
    var bdLynxVersion: String = "1.0.0-rc.33.4-bugfix"
        private set
    /**
     * The default manager is stored under DEFAULT only when init runs, so calling
     * useTemplateManager(DEFAULT) before init creates a separate manager, which init then replaces
     * in the map.
     */
    private val templateManagers = ConcurrentHashMap<String, TemplateManager>()
    /**
     * Set only at the end of init, so a failure partway through leaves it false; it is public and
     * writable, and every template call below checks it.
     */
    var initialized: Boolean = false
    private val mDefaultLynxTemplateManager: TemplateManager =  DefaultTemplateManager()


    /**
     * The block runs after context is set and before LynxEnvironment reads debuggable, so flags
     * set in it take effect; the module and provider builders it may assign are skipped when null.
     */
    fun init(application: Application, initBlock: BDLynxDepend.() -> Unit) {
        BDLynxDepend.context = application
        initBlock.invoke(BDLynxDepend)
        LynxEnvironment.init(application)
        LynxEnvironment.setDebuggable(BDLynxDepend.debuggable)


        // 注册默认的基础组件:ContextLynxComponent，应该最先注册
        registerComponent(ContextLynxComponent(application))
        // 注册module组件
        BDLynxDepend.bdlLynxModuleListBuilder?.invoke()?.forEach {
            // Modules are registered after ContextLynxComponent and before the built-in
            // components, keeping that registration order.
            registerComponent(it)
        }
        // 注册内部内置组件
        BuiltinComponentLoader.load(application)?.forEach { warmer ->
            registerComponent(warmer)
        }

        BDLynxEnvManager.init(application)
        // 业务方需要提供一些全局的TemplateProvider
        BDLynxDepend.templateProviderBuilder?.invoke()?.forEach {
            // Providers go to the default manager only, so named managers from useTemplateManager
            // do not receive them.
            addTemplateProvider(it)
        }
        // 默认的TemplateManager
        templateManagers[DEFAULT] = mDefaultLynxTemplateManager
        initialized = true
        BDLynxLogger.i(TAG, "BDLynx init done")
    }

    /**
     * 注册全局组件
     */
    fun registerComponent(component: LynxClassWarmer) {
        ComponentRegistry.register(component)
    }

    /**
     * 添加公共的TemplateProvider
     */
    fun addTemplateProvider(provider: TemplateProvider) {
        mDefaultLynxTemplateManager.addTemplateProvider(provider)
    }

    /**
     * 获取模板
     */
    fun getTemplate(groupId: String, cardId: String, options: TemplateOptions? = null, callback: TemplateCallback) {
        // Before init the callback gets error code 1 at once and the manager is never asked.
        if (!initialized) {
            callback.onError(1)
            return
        }
        mDefaultLynxTemplateManager.getTemplate(groupId, cardId, options, callback)
    }

    /**
     * 同步获取模板
     */
    fun getTemplateSync(groupId: String, cardId: String, options: TemplateOptions? = null): Template? {
        // Returns null without any lookup before init.
        if (!initialized) {
            return null
        }
       return mDefaultLynxTemplateManager.getTemplateSync(groupId, cardId, options)
    }

    /**
     * Silently does nothing before init, with no callback to report it.
     */
    fun preloadTemplate(groupId: String, options: TemplateOptions? = null) {
        if (!initialized) {
            return
        }
        mDefaultLynxTemplateManager.preloadTemplate(groupId, options)
    }

    fun preloadTemplates(groupIds: List<String>, options: TemplateOptions? = null) {
        if (!initialized) {
            return
        }
        mDefaultLynxTemplateManager.preloadTemplates(groupIds, options)
    }

    fun useTemplateManager(name: String): TemplateManager {
        // Check then putIfAbsent: if two threads miss at once, both build a manager, but
        // putIfAbsent keeps the first one stored and both callers get that same instance.
        var templateManager = templateManagers[name]
        if (templateManager == null) {
            templateManager = DefaultTemplateManager()
            templateManager = templateManagers.putIfAbsent(name, templateManager) ?: templateManager
        }
        return templateManager
    }

}
