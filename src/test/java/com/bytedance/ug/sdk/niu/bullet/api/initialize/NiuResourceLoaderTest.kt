/*
 * Exercises how NiuResourceLoaderPipeline picks a source for a URL under an offline prefix: a file
 * in an offline channel, a built-in file, a cached CDN download, or a fresh download from a
 * loopback HTTP server. Each source and version is reported through the IResourceCallback
 * registered in the factory. Every test builds a temp channel ch at version 7 and a built-in bi
 * directory, with settings that block ch version 2 and allow built-ins. Loads answer
 * asynchronously, so await waits for workers before reading the answer. The last test covers
 * NiuResourceLoader's meta lookup for a relative local_file channel.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.net.Uri
import com.bytedance.ies.bullet.core.distribution.CdnRejectException
import com.bytedance.ies.bullet.core.distribution.IResourceCallback
import com.bytedance.ies.bullet.core.distribution.ResourceMetaData
import com.bytedance.ies.bullet.core.distribution.ResourcePipelineInfo
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import example.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class NiuResourceLoaderTest {
    private lateinit var host: TestHost
    private lateinit var server: HttpServer
    /**
     * Counts hits on the loopback server, so tests can show that a cache hit or a rejection made
     * no request.
     */
    private val requests = AtomicInteger()
    /**
     * One entry per report, written as the source followed by the version.
     */
    private val reported = ArrayList<String>()
    private val factory = ContextProviderFactory().apply {
        registerHolder(IResourceCallback::class.java, object : IResourceCallback {
            override fun onResourceResult(uri: Uri, from: String, version: String) { reported += "$from $version" }
        })
    }
    /**
     * /obj/niu matches offline_prefix in the settings, so the path after it names the channel and
     * the file.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}/obj/niu"

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                requests.incrementAndGet()
                Thread.sleep(300) // a download in flight while the test collects garbage
                // Any path containing missing gets a 404 with no body (length -1); every other
                // path gets the 3-byte body cdn.
                val ok = !ex.requestURI.path.contains("missing")
                ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) 3 else -1)
                ex.responseBody.use { if (ok) it.write("cdn".toByteArray()) }
            }
            start()
        }
        val channels = Files.createTempDirectory("channels").toFile()
        File(channels, "ch/img").mkdirs()
        File(channels, "ch/img/a.txt").writeText("offline")
        // Channel ch is at version 7. channel_block_version lists 2 for ch, so rewriting this file
        // to 2 blocks the channel.
        File(channels, "ch/.version").writeText("7")
        host = TestHost(RuntimeEnvironment.getApplication(), JsonParser.parseString(
            """{"offline_prefix":["/obj/niu"],"enable_buildin":true,"channel_block_version":{"ch":[2]}}""").asJsonObject)
            .install(channels)
        // The built-in file bi/b.txt is written under NiuGeckoHelper.buildInBaseDir, the directory
        // built-ins are served from.
        File(NiuGeckoHelper.buildInBaseDir, "bi").mkdirs()
        File(NiuGeckoHelper.buildInBaseDir, "bi/b.txt").writeText("builtin")
    }

    @After
    fun tearDown() = server.stop(0)

    /** The pipeline's answer: the ResourcePipelineInfo, or the Throwable it rejected with. */
    private fun load(url: String, cdn: Boolean = false): Any? {
        var out: Any? = null
        // Resolve and reject both write to out, so the caller tells them apart by type:
        // ResourcePipelineInfo or Throwable.
        NiuResourceLoaderPipeline().loadAsync(url, factory, cdn, { out = it }, { e, _ -> out = e })
        return await { out }
    }

    private fun await(result: () -> Any?): Any? {
        // The pipeline object is not kept by the test. Collecting garbage while the 300 ms server
        // delay keeps a download in flight checks that a pending load still reaches its callbacks.
        System.gc()
        host.workersDone()
        return result()
    }

    private fun assertFile(expected: File, result: Any?) {
        result as ResourcePipelineInfo
        assertEquals(expected.canonicalPath, File(result.filePath!!).canonicalPath)
        assertEquals(ResourceType.DISK, result.type)
    }

    @Test
    fun offlinePackageResource() {
        // The copy inside the channel directory is served and reported as offline, with the
        // channel's version 7.
        assertFile(File(NiuGeckoHelper.geckoResDir, "ch/img/a.txt"), load("$base/ch/img/a.txt"))
        assertEquals(listOf("offline 7"), reported)
    }

    @Test
    fun builtInResource() {
        assertFile(File(NiuGeckoHelper.buildInBaseDir, "bi/b.txt"), load("$base/bi/b.txt"))
        // Built-ins are reported as asset with version 0.
        assertEquals(listOf("asset 0"), reported)
    }

    @Test
    fun cdnResourceDownloadedThenCached() {
        val url = "$base/cd/x.txt"
        // The cache file is named by the MD5 of the whole URL as 32 hex digits, with padStart
        // restoring leading zeros that BigInteger drops, and it keeps the .txt extension.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toByteArray())).toString(16).padStart(32, '0')
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "rn_source_offline/$md5.txt")
        cached.delete()
        assertFile(cached, load(url, cdn = true))
        assertEquals("cdn", cached.readText())
        assertFile(cached, load(url, cdn = true))
        // The second load comes from the cached file and is reported as cdnCache, so only one HTTP
        // request is made in total.
        assertEquals(listOf("cdn 0", "cdnCache 0"), reported)
        assertEquals(1, requests.get())
    }

    @Test
    fun offlinePackageRefusedForBlockedVersionOrFalconOff() {
        // Version 2 is blocked for ch, so the offline copy is refused. Restoring 7 but turning
        // enable_falcon off refuses it as well, and neither case reports anything.
        File(NiuGeckoHelper.geckoResDir, "ch/.version").writeText("2")
        assertTrue(load("$base/ch/img/a.txt") is Throwable)
        File(NiuGeckoHelper.geckoResDir, "ch/.version").writeText("7")
        host.settings.addProperty("enable_falcon", false)
        assertTrue(load("$base/ch/img/a.txt") is Throwable)
        assertEquals(emptyList<String>(), reported)
    }

    @Test
    fun builtInServedOnlyWhenAllowedAndInsideItsDirectory() {
        File(NiuGeckoHelper.buildInBaseDir).resolveSibling("secret.txt").writeText("secret")
        // A path that climbs out of bi through .. is refused, even though secret.txt exists next
        // to the built-in base directory.
        assertTrue(load("$base/bi/../../secret.txt") is Throwable)
        // Built-ins are switched off by disable_builtin in the query or by enable_buildin false in
        // the settings.
        assertTrue(load("$base/bi/b.txt?disable_builtin=1") is Throwable)
        host.settings.addProperty("enable_buildin", false)
        assertTrue(load("$base/bi/b.txt") is Throwable)
        assertEquals(emptyList<String>(), reported)
    }

    @Test
    fun rejectedWithoutCdnForOtherSchemesAndOnDownloadFailure() {
        // With cdn false, a URL found in no channel and no built-in is rejected without a
        // download; a non-HTTP scheme is rejected as well.
        assertTrue(load("$base/cd/x.txt") is Throwable)
        assertTrue(load("ftp://127.0.0.1/obj/niu/ch/img/a.txt") is Throwable)
        val failure = load("$base/cd/missing.txt", cdn = true) as CdnRejectException
        // The 404 reaches the caller as CdnRejectException carrying the status, and this load is
        // the only request made in the test.
        assertEquals(404, failure.httpStatus)
        assertEquals(1, requests.get())
    }

    @Test
    fun checkUpdateByMetaResolvesChannelDirectoryAndVersion() {
        fun check(uri: String): Any? {
            var out: Any? = null
            NiuResourceLoader().shouldCheckUpdateByMeta(Uri.parse(uri), { out = it }, { out = it })
            return await { out }
        }
        val meta = (check("local_file://relative/ch") as ResourceMetaData).asFileMeta()!!
        assertEquals(File(NiuGeckoHelper.geckoResDir, "ch").canonicalPath, meta.file.canonicalPath)
        assertEquals(7L, meta.channelVersion)
        // A channel with no directory rejects.
        assertTrue(check("local_file://relative/nochannel") is Throwable)
    }
}
