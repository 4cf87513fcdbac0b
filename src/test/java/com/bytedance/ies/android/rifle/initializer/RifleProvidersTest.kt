/*
 * Robolectric tests for the rifle providers and the root container delegate. Each test puts into a
 * fresh ContextProviderFactory only the holders the code under test reads, calls one provider
 * method and checks what comes out. Process-wide state that a test touches, namely the engine's
 * inited flag, BaseRuntime.hostContextDepend and rifleMonitorEvents, is set at the start of that
 * test and reset or read again inside it.
 */
package com.bytedance.ies.android.rifle.initializer

import android.content.Context
import android.net.Uri
import android.view.View
import com.bytedance.ies.android.base.runtime.BaseRuntime
import com.bytedance.ies.android.base.runtime.IHostContextDepend
import com.bytedance.ies.android.rifle.container.IRifleBusinessHolder
import com.bytedance.ies.android.rifle.container.RifleRootContainerDelegateImpl
import com.bytedance.ies.android.rifle.initializer.depend.business.BaseLynxInnerViewScrollListener
import com.bytedance.ies.android.rifle.initializer.depend.business.ILynxBehaviorProvider
import com.bytedance.ies.android.rifle.lynx.RifleLynxGlobalPropsProvider
import com.bytedance.ies.android.rifle.monitor.rifleMonitorEvents
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.api.DynamicHandlerWrapper
import com.bytedance.ies.bullet.kit.lynx.api.NativeLibraryLoaderWrapper
import com.bytedance.ies.bullet.ui.common.container.IBulletRootContainer
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.behavior.Behavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class RifleProvidersTest {
    /**
     * A getter, so each access reads Robolectric's application for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A container instance that is only passed through. */
    private val instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILynxKitContainerApi::class.java)) { _, _, _ -> null }
            as ILynxKitContainerApi

    /**
     * Minimal business holder in which only the outer client delegate and the inner-view touch
     * listener vary; the scroll listener is always null.
     */
    private fun holder(outer: ILynxClientDelegate? = null, touch: IRifleBusinessHolder.LynxInnerViewTouchListener? = null) =
        object : IRifleBusinessHolder {
            override val outLynxClientDelegate = outer
            override val lynxInnerViewTouchListener = touch
            override val lynxInnerViewScrollListener: BaseLynxInnerViewScrollListener? = null
        }

    @Test
    fun behaviorBundleGivesBuiltInsThenBusinessBehaviorsWithoutXElementProvider() {
        val business = object : Behavior("biz-view") {}
        val factory = ContextProviderFactory().apply {
            registerHolder(ILynxBehaviorProvider::class.java, object : ILynxBehaviorProvider {
                // The list mixes a Behavior with a String; the names below cast every item to
                // Behavior, so the String must be dropped by the bundle.
                override fun createBehaviors(factory: ContextProviderFactory) = listOf(business, "not a behavior")
            })
        }
        val names = RifleLynxKitDelegatesProvider().createLynxBehaviorBundle(factory).createBehaviors().map { (it as Behavior).name }
        // The five built-ins come first, in this order, followed by the business behavior.
        assertEquals(listOf("image", "filter-image", "inline-image", "blur-view", "x-blur-view", "biz-view"), names)
    }

    @Test
    fun clientDelegateCallsTheOuterDelegateThenTheMonitorHook() {
        val calls = ArrayList<String>()
        val outer = object : ILynxClientDelegate.Base() {
            override fun onPageStart(instance: ILynxKitContainerApi, url: String?) {
                calls += "outer pageStart $url"
                // Records the monitor's last event at the moment the outer delegate runs, so the
                // assertion can tell which of the two ran first.
                calls += rifleMonitorEvents.lastOrNull().toString()
            }
            override fun onFirstScreen(instance: ILynxKitContainerApi) {
                calls += "outer firstScreen"
            }
        }
        val factory = ContextProviderFactory().apply { registerHolder(IRifleBusinessHolder::class.java, holder(outer)) }
        // The list is shared across the process, so it is emptied before the calls under test.
        rifleMonitorEvents.clear()
        RifleLynxKitDelegatesProvider().createClientDelegate(factory).apply {
            onPageStart(instance, "u")
            onFirstScreen(instance)
        }
        // The outer pageStart saw no monitor event, so the outer delegate runs before the monitor
        // hook.
        assertEquals(listOf("outer pageStart u", "null", "outer firstScreen"), calls)
        // The monitor records onPageStart as loadStart.
        assertEquals(listOf("loadStart", "firstScreen"), rifleMonitorEvents)
    }

    @Test
    fun initializerStartsTheEngineWithUnwrappedPiecesAndDropsWrongTypes() {
        // The engine environment starts once per process: let it start here, then put its state back.
        val inited = LynxEnv::class.java.getDeclaredField("inited").apply { isAccessible = true }
        val wasInited = inited.getBoolean(LynxEnv.inst())
        // Clearing the flag makes initialize run the full engine start-up again.
        inited.setBoolean(LynxEnv.inst(), false)
        // Cleared so that the log check sees only this run.
        ShadowLog.clear()
        val loaded = ArrayList<String>()
        // One object is both the wrapper and the loader it unwraps to, so the engine's loadLibrary
        // calls land in loaded.
        val loader = object : NativeLibraryLoaderWrapper, INativeLibraryLoader {
            override fun get() = this
            override fun loadLibrary(libraryName: String) {
                loaded += libraryName
            }
        }
        // Its get gives null instead of a handler; the assertions expect the engine left without
        // one and a LynxInitializer log naming IDynamicHandler.
        val handler = object : DynamicHandlerWrapper {
            override fun get() = null
        }
        // The factory is empty, so the initializer works only from its arguments; the map pairs a
        // real class with a null one.
        RifleLynxGlobalSettingsProvider().createLynxInitializer(ContextProviderFactory())!!
            .initialize(app, loader, null, null, handler, mapOf("mod" to String::class.java, "none" to null), null, true)
        assertTrue(LynxEnv.inst().hasInited())
        // One load shows that the unwrapped loader was the one the engine used.
        assertEquals(1, loaded.size)
        assertNull(LynxEnv.inst().dynamicHandler)
        assertTrue(LynxEnv.inst().isDevtoolDebugEnabled())
        assertTrue(ShadowLog.getLogsForTag("LynxInitializer").any { it.msg.contains("IDynamicHandler") })
        inited.setBoolean(LynxEnv.inst(), wasInited)
    }

    @Test
    fun constantsNeedTheHostContextAndTakeGlobalPropsLast() {
        val factory = ContextProviderFactory().apply {
            registerHolder(Context::class.java, app)
            registerHolder(RifleLynxGlobalPropsProvider::class.java, object : RifleLynxGlobalPropsProvider {
                override val globalPropsMap = mapOf<String, Any?>("os" to "custom", "extra" to 1)
            })
        }
        // Without a host context the provider returns an empty map, even though a context and
        // global props are registered.
        BaseRuntime.hostContextDepend = null
        assertEquals(emptyMap<String, Any?>(), LynxGlobalConstantsProvider().getConstants(instance, factory))
        BaseRuntime.hostContextDepend = object : IHostContextDepend {
            override val application = app
            override val appName = "demo"
        }
        val constants = LynxGlobalConstantsProvider().getConstants(instance, factory)
        // Reset straight after the call so the shared BaseRuntime state does not carry over into
        // other tests.
        BaseRuntime.hostContextDepend = null
        assertEquals("demo", constants["appName"])
        // The global props' os replaces the built-in value and extra passes through, since the
        // props are applied last.
        assertEquals("custom", constants["os"])
        assertEquals(1, constants["extra"])
        // screenWidth is the configuration's width in dp.
        assertEquals(app.resources.configuration.screenWidthDp, constants["screenWidth"])
    }

    @Test
    fun rootContainerDelegateSetsTheTouchListenerOnTheNamedInnerView() {
        val view = BDLynxView(app)
        // The tag matches the name in the holder's touch listener below, which is how the listener
        // is tied to this view.
        val inner = View(app).apply { tag = "list" }
        view.lynxView.addView(inner)
        val touch = View.OnTouchListener { _, _ -> true }
        val factory = ContextProviderFactory().apply {
            registerHolder(IRifleBusinessHolder::class.java, holder(touch = IRifleBusinessHolder.LynxInnerViewTouchListener("list", touch)))
        }
        val root = object : IBulletRootContainer {
            override fun provideContextProviderFactory(context: Context) = factory
        }
        // A proxy that returns null for every method; the delegate only receives it.
        val kitInstance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IKitInstanceApi::class.java)) { _, _, _ -> null } as IKitInstanceApi
        RifleRootContainerDelegateImpl(root).onLoadUriSuccess(view, Uri.EMPTY, kitInstance)
        // Action 0 is ACTION_DOWN; a bare View is neither clickable nor long-clickable, so
        // dispatch returns true only if the registered listener consumed the event.
        assertTrue(inner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0f, 0f, 0)))
    }
}
