package com.bytedance.ug.sdk.niu.bullet.api.router

import android.net.Uri
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import example.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NiuSchemaTest {

    /**
     * Every call installs a fresh TestHost whose only setting is offline_prefix, so the prefixes
     * can differ from call to call.
     */
    private fun convert(schema: String, prefixes: String = """["/obj"]""") = TestHost(RuntimeEnvironment.getApplication(),
        JsonParser.parseString("""{"offline_prefix":$prefixes}""").asJsonObject).install().let {
        NiuBulletSchemaManager.convert(schema).toString()
    }

    /** The kit URI that the converted loader URI carries in "url". */
    private fun kitUri(schema: String, prefixes: String = """["/obj"]""") = Uri.parse(convert(schema, prefixes)).getQueryParameter("url")

    @Test
    fun tellsNiuSchemas() {
        val service = NiuBulletServiceImpl()
        assertTrue(service.isNiuBulletSchema("sslocal://niu2021/webview?url=x"))
        assertTrue(service.isNiuBulletSchema("aweme://other/lynx_popup?url=x"))
        // A lynxview schema carrying only a channel is not one of the SDK's schemas, and null
        // answers false.
        assertFalse(service.isNiuBulletSchema("aweme://lynxview?channel=c"))
        assertFalse(service.isNiuBulletSchema(null))
    }

    @Test
    fun convertsBulletNiuAndAwemeForms() {
        assertEquals("bullet://x?a=1", convert("bullet://x?a=1"))
        assertEquals("bullet://bullet?url=" + Uri.encode("lynxview://lynxview?channel=c&bundle=b.js&k=v"),
            convert("aweme://lynxview?channel=c&bundle=b.js&k=v"))
        // Channel and bundle come from the path after the /obj prefix: /obj/demo/main.js gives
        // channel demo and bundle main.js. The original URL is kept as surl, and the remaining
        // query keys follow it.
        assertEquals("lynxview://lynxview?channel=demo&bundle=main.js&surl=https%3A%2F%2Fh%2Fobj%2Fdemo%2Fmain.js&k=v",
            kitUri("sslocal://niu2021/lynx_popup?url=https%3A%2F%2Fh%2Fobj%2Fdemo%2Fmain.js&k=v"))
        assertEquals("webview://webview?url=https%3A%2F%2Fh%2Fp", kitUri("sslocal://niu2021/webview?url=https%3A%2F%2Fh%2Fp"))
        assertEquals("webview://webview?url=https%3A%2F%2Fh%2Fp", kitUri("aweme://webview?url=https%3A%2F%2Fh%2Fp"))
        // An empty url and an unknown scheme both convert to an empty string.
        assertEquals("", convert("sslocal://niu2021/webview?url="))
        assertEquals("", convert("foo://x"))
    }

    @Test
    fun niuConverterRules() {
        // Schemes outside the allow list stay as they are.
        assertEquals("http://niu2021/lynx_page?url=x", convert("http://niu2021/lynx_page?url=x"))
        // url is taken before surl; surl alone is taken too.
        assertTrue(kitUri("sslocal://niu2021/lynx_page?url=https%3A%2F%2Fh%2Fobj%2Fa%2Fm.js&surl=https%3A%2F%2Fh%2Fobj%2Fb%2Fn.js")!!
            .startsWith("lynxview://lynxview?channel=a&bundle=m.js&surl=https%3A%2F%2Fh%2Fobj%2Fa%2Fm.js&"))
        assertTrue(kitUri("sslocal://niu2021/lynx_page?surl=https%3A%2F%2Fh%2Fobj%2Fb%2Fn.js")!!.startsWith("lynxview://lynxview?channel=b&bundle=n.js&"))
        // The first prefix that gives a channel and a bundle wins.
        assertTrue(kitUri("sslocal://niu2021/lynx_page?url=https%3A%2F%2Fh%2Fp%2Fq%2Fr%2Fs.js", """["/none", "/p", "/p/q"]""")!!
            .startsWith("lynxview://lynxview?channel=q&bundle=r%2Fs.js&"))
    }
}
