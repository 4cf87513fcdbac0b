// Stand-in for the app framework's fetched template: opens its stream on demand.
package com.bytedance.bdp.service.net.resource.model

import java.io.InputStream

class TemplateFetcher(private val open: () -> InputStream?) {
    fun inputStream(): InputStream? = open()
}
