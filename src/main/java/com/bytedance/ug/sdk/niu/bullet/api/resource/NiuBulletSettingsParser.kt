/*
 * Reads resource and offline-package settings from the Gecko model that the SDK connector exposes,
 * and answers yes/no, list and prefix questions from it. Every method fetches the model again
 * through getGeckoModel, so a missing manager connector or model falls through to defaults, null
 * or empty results rather than stopping the caller. The key constants without private are visible
 * outside the object. Preload paths are built in two steps: getPreloadPrefix normalises the
 * prefix, and getPreloadConfig joins it to each configured path.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.net.Uri
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.google.gson.JsonArray
import com.google.gson.JsonObject

object NiuBulletSettingsParser {

    private const val KEY_BULLET_EXPERIMENTS = "bullet_experiments"
    private const val KEY_ENABLE_FALCON = "enable_falcon"
    private const val KEY_PREFETCH_CONFIG = "prefetch_config"
    const val KEY_ENABLE_BUILT_IN = "enable_buildin"
    const val KEY_GECKO_CHANNELS = "channel_list"
    const val KEY_OFFLINE_PREFIX = "offline_prefix"
    const val KEY_PREFIX = "prefix"
    const val KEY_GECKO_BLOCK_VERSION = "channel_block_version"
    const val KEY_GECKO_LATEST_VERSION = "channel_latest_version"

    //是否禁用内置离线包
    private const val KEY_DISABLE_BUILT_IN = "disable_builtin"
    private const val VAL_DEFAULT_BUILT_IN = false
    private const val VAL_DEFAULT_PREFIX = "niu2021"
    private const val VAL_DEFAULT_FALCON = true

    private const val VAL_DEFAULT_PREFETCH = true

    // key preload
    private const val KEY_PRELOAD = "preload"

    // 预加载 path 前缀
    private const val KEY_PRELOAD_PREFIX = "preload_prefix"

    //先判断version是不是之前有过版本在丢弃列表中
    fun isBlockedVersion(channel: String, version: Long): Boolean{

        // Expected shape: channel_block_version maps a channel name to an array of version
        // numbers.
        val jsonObject = getGeckoModel()?.getAsJsonObject(KEY_GECKO_BLOCK_VERSION)

        // Stays false when the model, the block object or the channel entry is missing.
        var isBlockedVersion: Boolean = false
        if(jsonObject != null && jsonObject.has(channel)){
            val jsonArray = jsonObject.getAsJsonArray(channel)
            if (jsonArray != null) {
                // Stops at the first matching element, so duplicate versions in the array make no
                // difference.
                stop@ for(item in jsonArray){
                    if(item != null && version == item.asLong){
                        isBlockedVersion = true
                        break@stop
                    }
                }
            }
        }
        return isBlockedVersion
    }

    private fun getGeckoModel(): JsonObject? {
        return NiuSDKApiManager.getInstance().bulletNiuConnector?.getGeckoModel()
    }

    fun isEnableAsset(uri: Uri): Boolean {
        val buildInEnableElement = getGeckoModel()?.get(KEY_ENABLE_BUILT_IN)
        val buildInEnabled = buildInEnableElement?.asBoolean ?: false
        // Both conditions must hold: the model enables built-in packages, and the URI does not
        // carry disable_builtin=1. Any other value of that parameter, or no parameter at all,
        // keeps assets enabled.
        return buildInEnabled && uri.getQueryParameter(KEY_DISABLE_BUILT_IN) != "1"
    }

    fun getPrefixArray(): JsonArray {
        val arrayResult = JsonArray()
        try {
            // Copies the elements into a fresh array, so callers that change the result do not
            // touch the model's array.
            getGeckoModel()?.getAsJsonArray(KEY_OFFLINE_PREFIX)?.let {
                arrayResult.addAll(it)
            }
        } catch (e: Exception) {
            BulletLogger.e("getPrefixArray failed with array with: ${e.message}, using default")
            // If reading offline_prefix as an array throws, the fallback is a one-element array
            // holding getNiuPrefix().
            arrayResult.add(getNiuPrefix())
        }
        // When there is no model or no key, the result is an empty array; this case is only
        // logged.
        if (arrayResult.isEmpty()) {
            BulletLogger.d("gecko prefix list is empty!")
        }
        return arrayResult
    }

    /**
     * Here an array counts as empty when its size is 0.
     */
    fun JsonArray.isEmpty() = let { size() == 0 }

    private fun getNiuPrefix(): String {
        return try {
            (getGeckoModel()?.get(KEY_OFFLINE_PREFIX)?.asString) ?: VAL_DEFAULT_PREFIX
        } catch (e: Exception) {
            VAL_DEFAULT_PREFIX
        }
    }

    fun isEnableGecko(): Boolean {
        val geckoEnableElement = getGeckoModel()?.get(KEY_ENABLE_FALCON)
        // When there is no model or no enable_falcon value, Gecko is on, because
        // VAL_DEFAULT_FALCON is true.
        return geckoEnableElement?.asBoolean ?: VAL_DEFAULT_FALCON
    }

    fun getBulletExperiments(): JsonObject? {
        return getGeckoModel()?.get(KEY_BULLET_EXPERIMENTS)?.asJsonObject
    }

    /**
     * 获取指定 key 的预加载路径列表，每个路径都会拼上预加载前缀
     * @param key preload 配置中的 key
     */
    fun getPreloadConfig(key: String): List<String>? {

        // Any exception, including a non-string array element, makes the whole result null. A
        // missing preload object or key also gives null, not an empty list. Example: prefix
        // "static/" becomes "static", so the entries "page.js" and "/b.js" become "static/page.js"
        // and "static/b.js".
        return runCatching {
            val prefix = getPreloadPrefix()
            getGeckoModel()?.getAsJsonObject(KEY_PRELOAD)
                ?.getAsJsonArray(key)
                ?.map {
                    "$prefix${
                        it.asString.let { str ->
                            if (str.startsWith("/")) str else "/$str"
                        }
                    }"
                }
        }.getOrNull()

    }

    fun getPreloadPrefix(): String {
        // Drops only one trailing slash, so "a//" becomes "a/". Missing, empty or unreadable
        // values all give "".
        return runCatching {
            getGeckoModel()?.get(KEY_PRELOAD_PREFIX)?.asString?.run {
                if (isNotEmpty()) {
                    (if (endsWith("/")) substring(0, length - 1) else this)
                } else {
                    ""
                }
            } ?: ""
        }.onFailure {
            BulletLogger.e("preload", "get preload_prefix failed", it)
        }.getOrDefault("")
    }

}
