// Stand-in for the SDK's api manager: a holder the host fills (application, connector, offline-package
// client, device facts), read in field and getter forms, plus the schema checks the bridges use.
package com.bytedance.ug.sdk.niu.api.manager

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.bytedance.ies.geckoclient.GeckoClient
import com.bytedance.ug.sdk.niu.api.bullet.IBulletNiuConnector
import com.ss.android.ugc.aweme.bullet.NiuBulletServiceImpl

class NiuSDKApiManager private constructor() {

    @JvmField
    var application: Application? = null

    @JvmField
    var bulletNiuConnector: IBulletNiuConnector? = null

    @JvmField
    var isDebug: Boolean = false

    @JvmField
    var normalGeckoClient: GeckoClient? = null

    /** Set by the host; when null, the application's low-RAM flag decides. */
    @JvmField
    var lowDevice: Boolean? = null

    /** "low", "middle" or "high"; null lets callers derive it from [isLowDevice]. */
    @JvmField
    var devicePerf: String? = null

    @JvmField
    var devicePerfScore: Any? = null

    /** Activity-wide parameters, e.g. "niu_act_hash". */
    @JvmField
    var niuCommonParams: Map<String, Any?>? = null

    fun getApplication(): Application? = application

    fun getBulletNiuConnector(): IBulletNiuConnector? = bulletNiuConnector

    fun isLowDevice(): Boolean {
        lowDevice?.let { return it }
        val am = application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.isLowRamDevice ?: false
    }

    fun getDevicePerf(): String? = devicePerf

    fun getDevicePerfScore(): Any? = devicePerfScore

    fun getNiuSDKVersionName(): String = SDK_VERSION_NAME

    fun getNiuSDKVersionCode(): Int = SDK_VERSION_CODE

    fun getNiuCommonParams(): Map<String, Any?>? = niuCommonParams

    /** A schema of this SDK: its host is the SDK's authority. */
    fun isNiuSDKSchema(schema: String): Boolean = Uri.parse(schema).host == NIU_AUTHORITY

    /** A schema this plug-in's service says it opens. */
    fun isSelfSchema(schema: String): Boolean = NiuBulletServiceImpl().isNiuBulletSchema(schema)

    /** Lets the host open a schema it owns, as a VIEW intent (the way Android apps open deep links). */
    fun openHostSchema(context: Context, schema: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schema))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w("NiuSDKApiManager", "no activity opens $schema")
        }
    }

    companion object {
        const val SDK_VERSION_NAME = "1.0.0"
        const val SDK_VERSION_CODE = 100
        const val NIU_AUTHORITY = "niu2021"

        private val instance = NiuSDKApiManager()

        @JvmStatic
        fun getInstance(): NiuSDKApiManager = instance
    }
}
