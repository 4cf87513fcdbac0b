/*
 * Builds the map of global constants handed to Lynx pages: screen size and status bar height, OS
 * details, host app identity values, the Lynx kit SDK version, and finally any extra props from a
 * RifleLynxGlobalPropsProvider. Most values come from BaseRuntime.hostContextDepend. The rest come
 * from instances that the ContextProviderFactory may or may not supply. If the host depend is
 * null, the result is an empty map and no other lookup happens.
 */
package com.bytedance.ies.android.rifle.initializer

import android.content.Context
import android.os.Build
import com.bytedance.common.utility.UIUtils
import com.bytedance.ies.android.base.runtime.BaseRuntime
import com.bytedance.ies.android.rifle.lynx.RifleLynxGlobalPropsProvider
import com.bytedance.ies.android.rifle.utils.RifleUtils
import com.bytedance.ies.android.rifle.utils.RifleViewUtils
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.export.BaseLynxKitSettingsProvider
import com.bytedance.ies.bullet.ui.common.utils.StatusBarUtil

class LynxGlobalConstantsProvider : BaseLynxKitSettingsProvider() {

    companion object {}

    override fun getConstants(instance: ILynxKitContainerApi, providerFactory: ContextProviderFactory): Map<String, Any?> {
        // Starts as an empty LinkedHashMap so a null host depend yields an empty map rather than
        // null; LinkedHashMap keeps keys in insertion order.
        var constants: Map<String, Any?> = LinkedHashMap()
        val hostContextDepend = BaseRuntime.hostContextDepend

        if (hostContextDepend != null) {
            // Both stay 0 when the factory supplies no Context, so the keys are still present in
            // the map.
            var screenWidth = 0
            var screenHeight = 0

            providerFactory.provideInstance(Context::class.java)?.let {
                // Screen pixels from RifleViewUtils go through UIUtils.px2dip with the factory's
                // Context, the same conversion applied to statusBarHeight below.
                screenWidth = UIUtils.px2dip(it, RifleViewUtils.getScreenWidth(it).toFloat())
                screenHeight = UIUtils.px2dip(it, RifleViewUtils.getScreenHeight(it).toFloat())
            }

            val map = LinkedHashMap<String, Any?>()
            map["screenWidth"] = screenWidth
            map["screenHeight"] = screenHeight
            map["os"] = "android"
            map["osVersion"] = Build.VERSION.RELEASE
            map["channel"] = hostContextDepend.channel
            map["region"] = hostContextDepend.region
            map["appName"] = hostContextDepend.appName
            map["appVersion"] = hostContextDepend.versionName
            map["updateVersionCode"] = hostContextDepend.updateVersion
            // Taken from the device locale through RifleUtils, while appLanguage below is the
            // host's own setting, so the two can differ.
            map["language"] = RifleUtils.getCurrentLocale(hostContextDepend.application.applicationContext).toString()
            map["appLanguage"] = hostContextDepend.language

            // lynx
            val bc = providerFactory.provideInstance(IBulletCore::class.java)
            // Falls back to an empty string when no IBulletCore is provided or it has no Lynx kit
            // API.
            val lynxSdkVersion = bc?.findKitApi(BulletKitType.LYNX)?.kitSDKVersion ?: ""
            map["lynxSdkVersion"] = lynxSdkVersion
            map["aid"] = hostContextDepend.appId
            // Uses the application context rather than the factory's Context, so statusBarHeight
            // is filled even when the screen size stayed 0.
            val context = hostContextDepend.application.applicationContext
            map["statusBarHeight"] =
                UIUtils.px2dip(context, StatusBarUtil.getStatusBarHeight(context).toFloat())
            map["deviceId"] = hostContextDepend.deviceId
            map["appTheme"] = hostContextDepend.skinName
            // putAll runs last, so any key from the global props provider overwrites a built-in
            // key with the same name.
            providerFactory.provideInstance(RifleLynxGlobalPropsProvider::class.java)?.globalPropsMap?.let {
                map.putAll(it)
            }

            constants = map
        }
        return constants
    }
}
