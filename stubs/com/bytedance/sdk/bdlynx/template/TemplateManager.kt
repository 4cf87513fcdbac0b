// Stand-in for the engine set-up's template manager: asks its providers in the order they were
// added, the first one that has the template wins.
package com.bytedance.sdk.bdlynx.template

import com.bytedance.sdk.bdlynx.template.provider.model.Template
import com.bytedance.sdk.bdlynx.template.provider.model.TemplateOptions
import com.bytedance.sdk.bdlynx.template.provider.model.TemplateProvider
import java.util.concurrent.CopyOnWriteArrayList

interface TemplateCallback {
    fun onSuccess(template: Template)

    /** 1: not initialized; 2: no provider has the template. */
    fun onError(code: Int)
}

interface TemplateManager {
    fun addTemplateProvider(provider: TemplateProvider)

    fun getTemplate(groupId: String, cardId: String, options: TemplateOptions?, callback: TemplateCallback)

    fun getTemplateSync(groupId: String, cardId: String, options: TemplateOptions?): Template?

    fun preloadTemplate(groupId: String, options: TemplateOptions?)

    fun preloadTemplates(groupIds: List<String>, options: TemplateOptions?)
}

open class DefaultTemplateManager : TemplateManager {
    val providers = CopyOnWriteArrayList<TemplateProvider>()

    override fun addTemplateProvider(provider: TemplateProvider) {
        providers += provider
    }

    override fun getTemplate(groupId: String, cardId: String, options: TemplateOptions?, callback: TemplateCallback) {
        getTemplateSync(groupId, cardId, options)?.let(callback::onSuccess) ?: callback.onError(ERROR_NOT_FOUND)
    }

    override fun getTemplateSync(groupId: String, cardId: String, options: TemplateOptions?): Template? =
        providers.firstNotNullOfOrNull { it.getTemplate(groupId, cardId, options) }

    override fun preloadTemplate(groupId: String, options: TemplateOptions?) {
        providers.forEach { it.preload(groupId, options) }
    }

    override fun preloadTemplates(groupIds: List<String>, options: TemplateOptions?) {
        groupIds.forEach { preloadTemplate(it, options) }
    }

    companion object {
        const val ERROR_NOT_FOUND = 2
    }
}
