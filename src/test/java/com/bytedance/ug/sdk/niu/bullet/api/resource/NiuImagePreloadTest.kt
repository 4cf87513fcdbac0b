package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.JsonParser
import example.TestHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class NiuImagePreloadTest {
    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val channels = Files.createTempDirectory("ch").toFile()
        File(channels, "pics").mkdirs()
        for (n in listOf("a", "b")) File(channels, "pics/$n.png").outputStream().use {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff336699.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val host = TestHost(RuntimeEnvironment.getApplication(), JsonParser.parseString(
            """{"offline_prefix":["/obj/niu"],"preload_prefix":"https://cdn.test/obj/niu/","preload":{"home":["pics/a.png","/pics/b.png?quality=0"]}}""").asJsonObject).install(channels)
        var cb: Boolean? = null
        NiuImageHelper.tryPreload("sslocal://niu2021/lynx_page?page_id=home&url=x") { cb = it }
        val end = System.currentTimeMillis() + 10_000
        println("EXPLORE path " + NiuImageResourceLoader.loadResourceSync("https://cdn.test/obj/niu/pics/a.png"))
        val ua = Uri.Builder().scheme("file").path(File(NiuGeckoHelper.geckoResDir, "pics/a.png").path).build()
        val ub = Uri.Builder().scheme("file").path(File(NiuGeckoHelper.geckoResDir, "pics/b.png").path).build()
        while ((cb == null || NiuImageLruCache.get(ua) == null || NiuImageLruCache.get(ub) == null) && System.currentTimeMillis() < end) { host.idle(); Thread.sleep(20) }
        println("EXPLORE cb=$cb a=${NiuImageLruCache.get(ua)?.get()?.let { "${it.width}x${it.height} ${it.config}" }} b=${NiuImageLruCache.get(ub)?.get()?.let { "${it.width}x${it.height} ${it.config}" }} $ua")
        val ds = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(NiuImageResourceLoader.makeDefaultRequest(ua), null)
        while (!ds.isFinished) { host.idle(); Thread.sleep(20) }
        ds.failureCause?.printStackTrace(System.out)
        println("EXPLORE ds ${ds.result} ${ds.failureCause}")
        var cb2: Boolean? = null
        NiuImageHelper.tryPreload("sslocal://niu2021/lynx_page?page_id=none") { cb2 = it }
        println("EXPLORE nocfg=$cb2")
    }
}
