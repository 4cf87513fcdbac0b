/*
 * Opens one schema end to end under Robolectric and prints the outcome. It builds and installs a
 * TestHost, calls openSchema on the host activity and runs the queued main-looper work. It then
 * takes the window of either a started page activity or a shown NiuBulletDialogFragment. Last, it
 * searches that window's view tree for an error view, an engine view or a web view to report how
 * the page loaded.
 */
package example

import android.view.View
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuErrorView
import com.google.gson.JsonParser
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.zenlafen.tasm.LynxView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The example host: opens the schema given as -Dschema through NiuBulletServiceImpl, with the
 * settings model of -Dsettings (a JSON file) and the offline channels of -Dchannels (a folder whose
 * sub-folders are the channels), and prints what opened and how the page loaded.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        // error throws IllegalStateException, so the test fails at once when the property is
        // missing.
        val schema = System.getProperty("schema") ?: error("give -Dschema=<schema>")
        // Null when the property is absent; a file whose top-level JSON is not an object makes
        // asJsonObject throw.
        val settings = System.getProperty("settings")?.let { JsonParser.parseString(File(it).readText()).asJsonObject }
        val host = TestHost(RuntimeEnvironment.getApplication())
        // Without -Dsettings the host keeps its empty JsonObject, which the connector then hands
        // out as the gecko model.
        settings?.let { host.settings = it }
        // A missing -Dchannels passes null, which leaves the offline folder empty.
        host.install(System.getProperty("channels")?.let(::File))

        val opened = NiuBulletServiceImpl().openSchema(host.activity, schema)
        // Work that openSchema posts to the paused main looper, such as showing a dialog, only
        // runs once the looper is idled, so this must come before any check below.
        host.idle()
        println("openSchema($schema) -> $opened")
        // Takes the intent that openSchema started, if any, and brings that page activity up.
        val page = host.startedPage()
        // A started page wins; otherwise the first dialog fragment's dialog window is used, and
        // null here means neither opened.
        val root: View? = page?.window?.decorView ?: host.activity.supportFragmentManager.fragments
            .filterIsInstance<NiuBulletDialogFragment>().firstOrNull()?.dialog?.window?.decorView
        when {
            page != null -> println("opened page: ${page.javaClass.simpleName}")
            root != null -> println("opened popup panel: ${NiuBulletDialogFragment::class.java.simpleName} ${host.dialogEvents}")
            else -> println("nothing opened ${host.dialogEvents}")
        }
        val lynxView = root?.let { findView(it, LynxView::class.java) }
        val webView = root?.let { findView(it, WebView::class.java) }
        val errorView = root?.let { findView(it, NiuErrorView::class.java) }
        when {
            // The error view is checked first, so a visible error is reported even when an engine
            // view with a template URL is also in the tree.
            errorView?.visibility == View.VISIBLE -> println("load failed: the error view is shown")
            lynxView?.templateUrl != null -> println("loaded ${lynxView.templateUrl}")
            // The shadow's last loaded URL is null when the web view never loaded anything.
            webView != null -> println("loaded web page ${shadowOf(webView).lastLoadedUrl}")
            else -> println("no page loaded")
        }
    }
}
