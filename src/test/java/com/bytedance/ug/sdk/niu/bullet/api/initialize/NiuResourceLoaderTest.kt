package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.net.Uri
import com.bytedance.ies.bullet.core.distribution.IResourceCallback
import com.bytedance.ies.bullet.core.distribution.ResourcePipelineInfo
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import example.TestHost
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class NiuResourceLoaderTest {
    private lateinit var host: TestHost
    private lateinit var server: HttpServer
    private val reported = ArrayList<String>()
    private val factory = ContextProviderFactory().apply {
        registerHolder(IResourceCallback::class.java, object : IResourceCallback {
            override fun onResourceResult(uri: Uri, from: String, version: String) { reported += "$from $version" }
        })
    }

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                if (ex.requestURI.path.contains("slow")) Thread.sleep(1000)
                val ok = !ex.requestURI.path.contains("missing")
                ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) 3 else -1)
                ex.responseBody.use { if (ok) it.write("cdn".toByteArray()) }
            }
            start()
        }
        val channels = Files.createTempDirectory("ch").toFile()
        File(channels, "ch/img").mkdirs()
        File(channels, "ch/img/a.txt").writeText("offline")
        File(channels, "ch/.version").writeText("7")
        host = TestHost(RuntimeEnvironment.getApplication(), JsonParser.parseString(
            """{"offline_prefix":["/obj/niu"],"enable_buildin":true,"channel_block_version":{"ch":[2]}}""").asJsonObject).install(channels)
        File(NiuGeckoHelper.buildInBaseDir, "bi").mkdirs()
        File(NiuGeckoHelper.buildInBaseDir, "bi/b.txt").writeText("builtin")
    }

    @After
    fun tearDown() = server.stop(0)

    private val base get() = "http://127.0.0.1:${server.address.port}/obj/niu"

    private fun load(url: String, cdn: Boolean = false): Any? {
        var out: Any? = null
        NiuResourceLoaderPipeline().loadAsync(url, factory, cdn, { out = it }, { e, _ -> out = e })
        val end = System.currentTimeMillis() + 10_000
        while (out == null && System.currentTimeMillis() < end) { host.idle(); Thread.sleep(10) }
        return out
    }

    private fun show(u: String, r: Any?) { println("EXPLORE $u -> " + (if (r is ResourcePipelineInfo) "${r.filePath} ${r.type} ${r.from}" else "$r ${(r as? com.bytedance.ies.bullet.core.distribution.CdnRejectException)?.let { "${it.httpStatus} ${it.errorCode}" }}") + " reported $reported"); reported.clear() }

    @Test
    fun explore() {
        for ((u, c) in listOf("$base/ch/img/a.txt" to false, "$base/bi/b.txt" to false, "$base/bi/b.txt?disable_builtin=1" to false,
                "$base/bi/../../b.txt" to false,
                "$base/cd/x.txt" to true, "$base/cd/x.txt" to true, "$base/cd/missing.txt" to true, "ftp://x/obj/niu/ch/img/a.txt" to false)) {
            show(u, load(u, c))
        }
        host.settings.addProperty("enable_buildin", false)
        show("nobuiltin", load("$base/bi/b.txt"))
        File(NiuGeckoHelper.geckoResDir, "ch/.version").writeText("2")
        show("blocked", load("$base/ch/img/a.txt"))
        File(NiuGeckoHelper.geckoResDir, "ch/.version").writeText("7")
        host.settings.addProperty("enable_falcon", false)
        show("nofalcon", load("$base/ch/img/a.txt"))
        host.settings.addProperty("enable_falcon", true)
        for (u in listOf("local_file://relative/ch", "local_file://relative/zz")) {
            var out: Any? = null
            NiuResourceLoader().shouldCheckUpdateByMeta(Uri.parse(u), { out = "${it.asFileMeta()?.file} ${it.asFileMeta()?.channelVersion}" }, { out = it })
            val end = System.currentTimeMillis() + 5000
            while (out == null && System.currentTimeMillis() < end) { host.idle(); Thread.sleep(10) }
            println("EXPLORE check $u -> $out")
        }
        // GC during download
        var out: Any? = null
        NiuResourceLoaderPipeline().loadAsync("$base/slow/y.txt", factory, true, { out = it }, { e, _ -> out = e })
        val end = System.currentTimeMillis() + 5000
        while (out == null && System.currentTimeMillis() < end) { System.gc(); host.idle(); Thread.sleep(10) }
        println("EXPLORE gc -> $out")
        out = null
        NiuResourceLoaderPipeline().loadAsync("$base/slow/z.txt", factory, true, { out = it }, { e, _ -> out = e })
        val end2 = System.currentTimeMillis() + 5000
        while (out == null && System.currentTimeMillis() < end2) { host.idle(); Thread.sleep(10) }
        println("EXPLORE nogc -> $out $reported")
        show("again", load("$base/cd/x.txt", true))
    }
}
