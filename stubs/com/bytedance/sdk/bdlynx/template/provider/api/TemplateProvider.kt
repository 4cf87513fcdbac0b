// Stand-in for the engine set-up's public template provider type, which the host supplies; it is
// the model provider under its public name.
package com.bytedance.sdk.bdlynx.template.provider.api

interface TemplateProvider : com.bytedance.sdk.bdlynx.template.provider.model.TemplateProvider
