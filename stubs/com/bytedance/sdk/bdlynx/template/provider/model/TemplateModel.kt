// Stand-in for the engine set-up's template model: a template's bytes, the lookup options and the
// provider interface that answers a (group, card) lookup.
package com.bytedance.sdk.bdlynx.template.provider.model

class Template(val groupId: String, val cardId: String, val data: ByteArray)

open class TemplateOptions

interface TemplateProvider {
    /** The template of [cardId] in [groupId], or null when this provider has none. */
    fun getTemplate(groupId: String, cardId: String, options: TemplateOptions?): Template?

    /** Warms the provider for [groupId]; nothing by default. */
    fun preload(groupId: String, options: TemplateOptions?) {}
}
