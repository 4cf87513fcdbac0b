// Stand-in for the app framework's fetched template: the fetched bytes as a stream.
package com.bytedance.bdp.service.net.resource.model

import java.io.ByteArrayInputStream
import java.io.InputStream

class TemplateFetcher(private val data: ByteArray) {
    fun inputStream(): InputStream? = ByteArrayInputStream(data)
}
