/*
 * Builds the map of global constants handed to a Lynx container: screen size, app and device
 * identity, locale, theme, status bar height, OS, device performance tier, SDK versions, network
 * type, activity id and Lynx SDK version. Host-app values come from NiuBulletEnv's common depend
 * and are skipped as one block when that depend is absent. The remaining values come from
 * NiuSDKApiManager and the provider factory and are written on every call. The map keys are the
 * string constants in the companion object.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.params.IParamParseResolve
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.export.BaseLynxKitSettingsProvider
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager

class NiuLynxKitSettingsProvider : BaseLynxKitSettingsProvider() {

    override fun getConstants(
        instance: ILynxKitContainerApi,
        providerFactory: ContextProviderFactory
    ): Map<String, Any?> {

        // A LinkedHashMap keeps insertion order, so keys appear in the order they are written
        // below.
        val constants = linkedMapOf<String, Any?>()
        // If getDepend() or provideCommonDepend() returns null, the whole block is skipped and no
        // screen, app, locale, settings or statusBarHeight keys are added. Inside run, unqualified
        // calls such as getChannel() go to the common depend.
        NiuBulletEnv.getDepend()?.provideCommonDepend()?.run {
            // The screen size keys are set only when the factory can supply a Context.
            providerFactory.provideInstance(Context::class.java)?.also { context ->
                constants[SCREEN_WIDTH] = getScreenWidth(context)
                constants[SCREEN_HEIGHT] = getScreenHeight(context)
            }
            constants[CHANNEL] = getChannel()
            constants[REGION] = getRegionCode()
            constants[APP_NAME] = getAppName()
            constants[APP_VERSION] = getVersionName()
            constants[UPDATE_VERSION_CODE] = getUpdateVersionCode()
            constants[LANGUAGE] = getCurrentLocale()
            constants[APP_LANGUAGE] = getAppLanguage()
            constants[AID] = getAppId()
            constants[DEVICE_ID] = getDeviceId()
            constants[APP_THEME] = getAppTheme()
            // lynx setting params
            NiuBulletEnv.getDepend()?.provideLynxDepend()?.getLynxSettingsMap()?.also { lynxSettings ->
                constants["settings"] = lynxSettings
            }
            when {
                // Branches are checked top down. API 21 and above always reports the real status
                // bar height, API 19 and 20 report it only for popups, and lower levels report 0.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    constants[STATUS_BAR_HEIGHT] = getStatusBarHeight()
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                    val extendParam =
                        providerFactory.provideInstance(IParamParseResolve::class.java)?.getExtendParam() as? Bundle
                    // A missing IParamParseResolve, a non-Bundle extend param or an absent key
                    // each give false. For example, on API 19 with is_lynx_popup set to true the
                    // real height is stored; otherwise 0 is stored.
                    val isLynxPopup = extendParam?.getBoolean(IS_LYNX_POPUP) ?: false

                    constants[STATUS_BAR_HEIGHT] = if (isLynxPopup) {
                        getStatusBarHeight()
                    } else {
                        0
                    }
                }
                else -> {
                    constants[STATUS_BAR_HEIGHT] = 0
                }
            }
        }
        // The OS and OS version keys are written even when the common depend block was skipped.
        constants[OS] = OS_VALUE
        constants[OS_VERSION] = Build.VERSION.RELEASE

        val lowDevice = NiuSDKApiManager.getInstance().isLowDevice()
        var devicePerf = NiuSDKApiManager.getInstance().getDevicePerf()
        constants[IS_LOW_DEVICE] = lowDevice
        constants[DEVICE_PERF_SCORE] = NiuSDKApiManager.getInstance().getDevicePerfScore()
        // Fallback used when the perf string is null or empty: lowDevice true gives "low" and
        // false gives "middle". The same lowDevice value is also stored under isLowDevice.
        if (TextUtils.isEmpty(devicePerf)) {
            devicePerf = if (lowDevice) "low" else "middle"
        }
        constants[DEVICE_PERF] = devicePerf


        constants[NIU_SDK_VERSION] = NiuSDKApiManager.getInstance().getNiuSDKVersionName()
        constants[NIU_SDK_VERSION_CODE] = NiuSDKApiManager.getInstance().getNiuSDKVersionCode()
        // Stores the name of the network type enum for the application context, not the enum
        // itself.
        constants[NET_TYPE] = NetworkUtils.getNetworkType(NiuSDKApiManager.getInstance().getApplication()).name

        // Reads niu_act_hash from the common params, and a missing map or key gives an empty
        // string. A value that is present but not a String makes the cast throw.
        constants[ACT_ID] = NiuSDKApiManager.getInstance().getNiuCommonParams()?.get("niu_act_hash") as String? ?: ""

        // Looks up the Lynx kit through the bullet core. If the core or the kit cannot be found,
        // the stored value falls back to an empty string.
        val lynxSdkVersion = providerFactory.provideInstance(IBulletCore::class.java)?.findKitApi(
            BulletKitType.LYNX
        )?.kitSDKVersion
        constants[LYNX_SDK_VERSION] = lynxSdkVersion ?: ""

        return constants
    }

    /**
     * Keys of the constants map. IS_LYNX_POPUP is instead read as a key of the extend-param
     * Bundle, and OS_VALUE is a value rather than a key.
     */
    companion object {
        const val SCREEN_WIDTH = "screenWidth"
        const val SCREEN_HEIGHT = "screenHeight"
        const val CHANNEL = "channel"
        const val REGION = "region"
        const val APP_NAME = "appName"
        const val APP_VERSION = "appVersion"
        const val UPDATE_VERSION_CODE = "updateVersionCode"
        const val LANGUAGE = "language"
        const val APP_LANGUAGE = "appLanguage"
        const val AID = "aid"
        const val DEVICE_ID = "deviceId"
        const val APP_THEME = "appTheme"
        const val STATUS_BAR_HEIGHT = "statusBarHeight"
        const val IS_LYNX_POPUP = "is_lynx_popup"
        const val OS = "os"
        const val OS_VALUE = "android"
        const val OS_VERSION = "osVersion"
        const val IS_LOW_DEVICE = "isLowDevice"
        const val DEVICE_PERF_SCORE = "devicePerfScore"
        const val DEVICE_PERF = "devicePerf"
        const val NIU_SDK_VERSION = "niuSdkVersion"
        const val NIU_SDK_VERSION_CODE = "niuSdkVersionCode"
        const val NET_TYPE = "netType"
        const val AB_PARAMS = "abParams"
        const val ACT_ID = "actID"
        const val LYNX_SDK_VERSION = "lynxSdkVersion"
    }

}
