package com.bytedance.ug.sdk.niu.bullet.api.bridge

import android.os.Looper
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.zenlafen.tasm.LynxView
import example.TestHost
import example.findView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NiuBridgesTest {
    private val url = "https%3A%2F%2Fexample.invalid%2Fobj%2Fdemo%2Fmain.js"

    private fun host() = TestHost(RuntimeEnvironment.getApplication(),
        JsonParser.parseString(File("src/test/resources/example/settings.json").readText()).asJsonObject)
        .install(File("src/test/resources/example/channels"))

    private fun call(name: String, params: Map<String, Any?>, type: XBridgePlatformType = XBridgePlatformType.LYNX,
                     ctx: XContextProviderFactory? = XBridge.getContextProviderFactory("Niu")): Map<String, Any?>? {
        var result: Map<String, Any?>? = null
        val found = XBridge.call(name, params, { result = it }, "Niu", type, ctx)
        println("call $name $params $type found=$found -> $result")
        return result
    }

    private fun panel(host: TestHost, q: String = ""): NiuBulletDialogFragment? {
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/lynx_popup?url=$url$q")
        host.idle()
        return host.activity.supportFragmentManager.fragments.filterIsInstance<NiuBulletDialogFragment>().lastOrNull()
    }

    @Test
    fun explorePage() {
        val host = host()
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/lynx_page?url=$url")
        host.idle()
        var page = host.startedPage()!!
        call("niu.close", emptyMap(), XBridgePlatformType.WEB)
        println("WEB finishing=${page.isFinishing}")
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/lynx_page?url=$url")
        host.idle()
        page = host.startedPage()!!
        call("niu.close", mapOf("containerID" to "nope"), XBridgePlatformType.NONE)
        val id = (page.window.decorView.let { findView(it, LynxView::class.java) })
        val kid = com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase.coreProvider.provideBulletCore().getByApiClass(com.bytedance.ies.bullet.kit.lynx.LynxKitApi::class.java) as com.bytedance.ies.bullet.core.kit.IKitInstanceApi
        call("niu.close", mapOf("containerID" to kid.sessionInfo?.id), XBridgePlatformType.NONE)
        println("NONE finishing=${page.isFinishing}")
        NiuBulletServiceImpl().openSchema(host.activity, "sslocal://niu2021/lynx_page?url=$url")
        host.idle()
        page = host.startedPage()!!
        call("niu.open", mapOf("schema" to "sslocal://niu2021/lynx_page?url=$url"))
        println("own -> ${shadowOf(page).nextStartedActivity}")
        call("niu.open", mapOf("schema" to "https://example.invalid/x"))
        println("host -> ${shadowOf(page).nextStartedActivity}")
        call("niu.open", mapOf("schema" to "sslocal://niu2021/other?x=1", "replace" to true))
        println("host2 -> ${shadowOf(page).nextStartedActivity} finishing=${page.isFinishing}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        println("999 finishing=${page.isFinishing}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2))
        println("1001 finishing=${page.isFinishing}")
        call("niu.open", mapOf("schema" to "x://y"), ctx = XContextProviderFactory())
        call("niu.popupReady", emptyMap(), ctx = XContextProviderFactory())
        call("niu.close", emptyMap(), ctx = XContextProviderFactory())
    }

    @Test
    fun explorePanel() {
        val host = host()
        val f = panel(host, "&silent_load=2")!!
        println("fragment=$f id=${f.containerID()} events=${host.dialogEvents} lv=${findView(f.dialog!!.window!!.decorView, LynxView::class.java)}")
        call("niu.popupReady", emptyMap())
        host.idle()
        val lv = findView(f.dialog!!.window!!.decorView, LynxView::class.java)
        println("events=${host.dialogEvents} lv=$lv ${lv?.globalEvents}")
        call("niu.close", emptyMap())
        host.idle()
        println("events=${host.dialogEvents} frags=${host.activity.supportFragmentManager.fragments}")
        val g = panel(host)!!
        call("niu.open", mapOf("schema" to "https://example.invalid/x", "replace" to true))
        host.idle()
        println("events=${host.dialogEvents} frags=${host.activity.supportFragmentManager.fragments} started=${shadowOf(host.activity).nextStartedActivity}")
    }
}
