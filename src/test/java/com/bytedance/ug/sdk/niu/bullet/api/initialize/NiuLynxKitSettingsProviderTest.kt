/*
 * Checks the global constants that NiuLynxKitSettingsProvider hands to a Lynx container. These are
 * fixed keys such as os, screen values read through the Context registered in the factory, and
 * devicePerf and actID taken from fields of NiuSDKApiManager. The container is a proxy whose every
 * method returns null, so only the factory and the manager state shape the result. The manager is
 * a shared singleton, so reset() clears the three fields this test changes after it runs.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import example.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class NiuLynxKitSettingsProviderTest {

    private val api = NiuSDKApiManager.getInstance()
    /**
     * A dynamic proxy that answers null to every call, enough for the provider to run without a
     * real container.
     */
    private val instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILynxKitContainerApi::class.java)) { _, _, _ -> null } as ILynxKitContainerApi

    @After
    fun reset() {
        api.lowDevice = null
        api.devicePerf = null
        api.niuCommonParams = null
    }

    private fun constants(factory: ContextProviderFactory = ContextProviderFactory()) = NiuLynxKitSettingsProvider().getConstants(instance, factory)

    @Test
    fun constantsAndFallbacks() {
        val app = RuntimeEnvironment.getApplication()
        TestHost(app).install()
        val full = constants(ContextProviderFactory().apply { registerHolder(Context::class.java, app) })
        assertEquals(app.resources.displayMetrics.widthPixels, full["screenWidth"])
        assertEquals("android", full["os"])
        // With the host installed but no common params set, actID and lynxSdkVersion come back as
        // empty strings.
        assertEquals("", full["actID"])
        assertEquals("", full["lynxSdkVersion"])
        assertEquals("MOBILE", full["netType"])
        // When devicePerf is unset it follows lowDevice: true gives low and false gives middle. An
        // explicit devicePerf of high then wins over lowDevice=false.
        api.lowDevice = true
        assertEquals("low", constants()["devicePerf"])
        api.lowDevice = false
        // actID is read from niu_act_hash in niuCommonParams.
        api.niuCommonParams = mapOf("niu_act_hash" to "h1")
        assertEquals("middle", constants()["devicePerf"])
        assertEquals("h1", constants()["actID"])
        api.devicePerf = "high"
        assertEquals("high", constants()["devicePerf"])
        // Without a common depend, no screen, app info or status bar keys.
        val depend = NiuBulletEnv.depend
        // The global depend is cleared and put back in finally, so a failing call still leaves it
        // restored for later tests.
        NiuBulletEnv.depend = null
        val bare = try {
            constants(ContextProviderFactory().apply { registerHolder(Context::class.java, app) })
        } finally {
            NiuBulletEnv.depend = depend
        }
        // Without the depend, the screen, status bar and app info keys are left out entirely,
        // while os is still set.
        assertFalse(bare.containsKey("screenWidth") || bare.containsKey("statusBarHeight") || bare.containsKey("aid"))
        assertEquals("android", bare["os"])
    }
}
