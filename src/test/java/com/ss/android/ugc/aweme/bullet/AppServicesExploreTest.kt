package com.ss.android.ugc.aweme.bullet

import android.widget.TextView
import com.bytedance.bdp.bdpbase.manager.BdpManager
import com.bytedance.ies.bullet.base.IBulletBase
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.sdk.bdlynx.base.depend.BDLynxConfigService
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.api.IBulletService
import com.ss.android.ugc.aweme.bullet.api.ILynxService
import com.ss.android.ugc.aweme.bullet.config.BulletPopupFragment
import com.ss.android.ugc.aweme.bullet.config.LifecycleListener
import com.ss.android.ugc.aweme.bullet.config.PanelConfig
import com.ss.android.ugc.aweme.bullet.loading.LoadingView
import com.ss.android.ugc.aweme.bullet.ui.ResourceInfoDialog
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.zenlafen.tasm.LynxView
import android.net.Uri
import example.TestHost
import example.findView
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class AppServicesExploreTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun explore() {
        ShadowLog.stream = System.out
        val channels = tmp.newFolder("channels")
        File(channels, "demo").mkdirs()
        File(channels, "demo/main.js").writeText("tpl")
        val settings = JsonParser.parseString("""{"offline_prefix":["/obj"]}""").asJsonObject
        val host = TestHost(RuntimeEnvironment.getApplication(), settings).install(channels)
        val inits = ArrayList<Class<*>>()
        ServiceManager.get().registerService(ILynxService::class.java, LynxServiceImpl())
        ServiceManager.get().registerService(IBulletService::class.java, object : IBulletService {
            override val bulletCoreProvider: IBulletBase get() = NiuBulletBase.coreProvider
            override fun ensureInitialized(kitApi: Class<*>) { inits += kitApi }
        })
        val lynx = ServiceManager.get().getService(ILynxService::class.java)
        lynx.initLynxEnv(host.app)
        println("inits=$inits config=${BdpManager.getInst().getService(BDLynxConfigService::class.java)}")
        val schema = "sslocal://niu2021/lynx_popup?url=" + URLEncoder.encode("https://example.invalid/obj/demo/main.js", "UTF-8")
        println("open=" + lynx.openSchema(host.activity, schema))
        host.idle()
        val frag = host.activity.supportFragmentManager.fragments.filterIsInstance<NiuBulletDialogFragment>().firstOrNull()
        println("frag=$frag id=${frag?.containerID()} track=${frag?.let { lynx.trackContainerId(it.containerID()) }} events=${host.dialogEvents}")
        println("lynxview=" + frag?.dialog?.window?.decorView?.let { findView(it, LynxView::class.java)?.templateUrl })
        println("isLynx ${lynx.isLynxSchema("lynx_popup")} ${lynx.isLynxSchema("webview_popup")} ${lynx.isLynxSchema("lynx_page")} ${lynx.isLynxSchema(null)}")
        NiuBulletServiceImpl().warmClass()

        // createPopup
        NiuBulletEnv.debuggable = true
        val events = ArrayList<String>()
        val pop = BulletPopupFragment.createPopup(host.activity, PanelConfig.fromSchema(schema.replace("sslocal://niu2021/", "aweme://") + "&type=1&height=300"), { events += "cb:$it" }, object : LifecycleListener {
            override fun onShow() { events += "show" }
            override fun onHide() { events += "hide" }
            override fun onDismiss() { events += "dismiss" }
        })
        pop.show(host.activity.supportFragmentManager, "p")
        host.idle()
        println("pop events=$events id=${pop.getContainerId()} find=${BulletPopupFragment.findByContainerId(pop.getContainerId()) === pop}")
        val root = pop.dialog!!.window!!.decorView
        println("lynxview=" + findView(root, LynxView::class.java)?.templateUrl + " loading=" + findView(root, LoadingView::class.java)?.visibility)
        val inst = (NiuBulletBase.coreProvider.provideBulletCore() as IBulletCore).getBySessionId(pop.getContainerId())
        println("inst=$inst uri=${inst?.paramsBundle}")
        val core = NiuBulletBase.coreProvider.provideBulletCore() as com.bytedance.ies.bullet.base.BulletBase
        core.providerFactory.registerHolder(com.bytedance.ies.bullet.core.debug.DebugConfiguration::class.java, com.bytedance.ies.bullet.core.debug.DebugConfiguration(true, true, "aw"))
        val pop2 = BulletPopupFragment.createPopup(host.activity, PanelConfig.fromSchema(schema.replace("sslocal://niu2021/", "aweme://")), null, null)
        pop2.show(host.activity.supportFragmentManager, "p2")
        host.idle()
        val tag = findView(pop2.dialog!!.window!!.decorView, com.bytedance.ies.bullet.ui.common.DebugTagTextView::class.java)
        println("tag=" + tag?.text)
        tag?.performClick()
        println("dialog=" + findView(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java)?.text)
        val tpl = findView(root, LynxView::class.java)!!.templateUrl!!
        val d = ResourceInfoDialog(host.activity, Uri.parse(tpl), inst!!); d.show()
        println("dialog2=" + findView(d.window!!.decorView, TextView::class.java)?.text)
        core.providerFactory.registerHolder(com.bytedance.ies.bullet.core.debug.DebugConfiguration::class.java, com.bytedance.ies.bullet.core.debug.DebugConfiguration(false, false, ""))
        NiuBulletEnv.debuggable = false
    }
}
