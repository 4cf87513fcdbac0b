/*
 * Stands in for the host app around the niu bullet SDK in Robolectric tests. install must run
 * before any schema is opened: it wires the env depend and the connector to this object's mutable
 * fields, lays the channel folders into the offline resource folder, registers the bullet service
 * and starts Fresco once. The lazily built activity is shared by the connector's dialogs and by
 * startedPage. idle, workersDone and withDebugTag let a test drive the main looper, background
 * workers and debug flags around its calls.
 */
package example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.bullet.base.BulletBase
import com.bytedance.ies.bullet.core.debug.DebugConfiguration
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.bridge.IBridgeRegistry
import com.bytedance.ies.bullet.kit.lynx.BridgeHost
import com.bytedance.ies.bullet.ui.common.kit.KitContainerApi
import com.bytedance.ies.geckoclient.GeckoClient
import com.bytedance.ies.ugc.appcontext.AppContextManager
import com.bytedance.ug.sdk.niu.api.bullet.IBulletNiuConnector
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuBulletDepend
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuCommonDepend
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuUiDepend
import com.bytedance.ug.sdk.niu.api.callback.IDialogCallback
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.api.model.NiuMonitorModel
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuAbsBulletContainerActivity
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.gson.JsonObject
import com.ss.android.ugc.aweme.bullet.INiuBulletService
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The host's activity: a FragmentActivity with an AppCompat theme, as the popup dialogs need. */
class HostActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/**
 * Plays the host app's part: sets the niu env's depend and connector, initializes Fresco, lays
 * out the offline channels and starts the host activity. The connector's dialog queue shows each
 * request at once.
 */
class TestHost(val app: Application, var settings: JsonObject = JsonObject()) {

    /**
     * Names of the dialog callbacks in the order they fired, across all dialogs; nothing here
     * clears it.
     */
    val dialogEvents = ArrayList<String>()

    /** The host's UI depend (animations, loading delay), none by default. */
    var uiDepend: INiuUiDepend? = null

    /** The connector's monitor model, none by default. */
    var monitorModel: NiuMonitorModel? = null

    /**
     * Built on first access and taken through create, start and resume, so the first dialog
     * request or startedPage call creates it if nothing touched it before.
     */
    val activity: HostActivity by lazy { Robolectric.buildActivity(HostActivity::class.java).setup().get() }

    /**
     * Can be called again: each call replaces the env depend and the connector, and wipes the
     * offline folder before copying channels. Returns this for chaining.
     */
    fun install(channels: File? = null): TestHost {
        AppContextManager.init(app, "test")
        NiuBulletEnv.depend = object : INiuBulletDepend {
            override fun provideCommonDepend() = object : INiuCommonDepend {
                override fun getApplication() = app
            }

            // Read on every call, so assigning uiDepend after install still takes effect.
            override fun provideUiDepend() = uiDepend
        }
        NiuSDKApiManager.getInstance().application = app
        NiuSDKApiManager.getInstance().bulletNiuConnector = object : IBulletNiuConnector {
            // Returns the current settings object each time, so settings may be replaced after
            // install.
            override fun getGeckoModel() = settings

            override fun getLynxMonitorAndroid() = monitorModel

            override fun enqueueLynxDialog(request: IBulletNiuConnector.ILynxDialogRequest) {
                // Shows the request right away on the host activity instead of queuing it behind
                // other dialogs.
                request.show(activity, object : IDialogCallback {
                    override fun onShow() { dialogEvents += "onShow" }
                    override fun onDismiss() { dialogEvents += "onDismiss" }
                    override fun onDialogNotShow() { dialogEvents += "onDialogNotShow" }
                })
            }
        }
        val geckoDir = File(NiuGeckoHelper.geckoResDir)
        // Clearing first keeps channels from an earlier install out of this run.
        geckoDir.deleteRecursively()
        geckoDir.mkdirs()
        // Only sub-folders are copied, each overwriting a same-named channel. Plain files at the
        // top are skipped, and a null or unreadable folder gives null from listFiles, so nothing
        // is copied.
        channels?.listFiles()?.filter { it.isDirectory }?.forEach { it.copyRecursively(File(geckoDir, it.name), true) }
        // The client reads the same folder the channels were just copied into.
        NiuSDKApiManager.getInstance().normalGeckoClient = GeckoClient(geckoDir.absolutePath)
        ServiceManager.get().registerService(INiuBulletService::class.java, NiuBulletServiceImpl())
        // The check keeps repeated installs in one process from initializing Fresco twice.
        if (!Fresco.hasBeenInitialized()) {
            // Buffer memory, the Java transcoder and disabled native code keep the image pipeline
            // off native libraries.
            Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false)
        }
        return this
    }

    /** Starts the page activity that the last openSchema asked Android for, as Android would. */
    fun startedPage(): NiuAbsBulletContainerActivity? {
        // nextStartedActivity removes the intent from the shadow's queue, so each call handles the
        // next started activity, and null means none is left.
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: return null
        // The activity is built with that intent as its launch intent, and idle then runs the work
        // its start posted.
        return Robolectric.buildActivity(NiuAbsBulletContainerActivity::class.java, intent).setup().get()
            .also { idle() }
    }

    /**
     * Runs the tasks queued on the paused main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits for the downloads and offline-package checks in flight to end, then runs what they
     * posted to the main thread.
     */
    fun workersDone() {
        // Only threads alive at this snapshot are joined, matched by name. A thread started
        // afterwards is not waited for, and a thread that never ends blocks here.
        Thread.getAllStackTraces().keys.filter { it.name.startsWith("downloader-") || it.name == "gecko-check-update" }
            .forEach { it.join() }
        idle()
    }

    /** Runs [block] with the core debuggable and showing the debug tag, as in the host's debug build. */
    fun withDebugTag(block: () -> Unit) {
        // Throws ClassCastException if the core provider is not a BulletBase.
        val factory = (NiuBulletBase.coreProvider as BulletBase).providerFactory
        // Saved so the finally block can put back the configuration that was registered before.
        val before = factory.provideInstance(DebugConfiguration::class.java)
        NiuBulletEnv.debuggable = true
        factory.registerHolder(DebugConfiguration::class.java, DebugConfiguration(true, true, "niu"))
        try {
            block()
        } finally {
            // Runs even when block throws; debuggable goes back to false rather than to its
            // earlier value.
            NiuBulletEnv.debuggable = false
            factory.registerHolder(DebugConfiguration::class.java, before)
        }
    }
}

/** The bridges of the page, through which its template calls them by name. */
val NiuAbsBulletContainerActivity.bridges: IBridgeRegistry
    get() = (contextProviderFactory!!.provideInstance(IKitInstanceApi::class.java) as BridgeHost).bridgeRegistry

/** The bridges of the panel, through which its template calls them by name. */
val NiuBulletDialogFragment.bridges: IBridgeRegistry
    get() = ((NiuBulletBase.coreProvider.provideBulletCore().getBySessionId(containerID()) as KitContainerApi).instance as BridgeHost)
        .bridgeRegistry

/** The first view of type [cls] in the tree under [view]. */
fun <T : View> findView(view: View, cls: Class<T>): T? {
    // The root is tested before its children, and children are searched depth-first in order, so
    // the first match in pre-order is returned.
    if (cls.isInstance(view)) return cls.cast(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), cls)?.let { return it }
    return null
}
