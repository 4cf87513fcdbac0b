/*
 * Finds where offline resource packages live under the app's files directory, and asks the Gecko
 * client whether a channel exists and which version it has. Each directory path is computed once,
 * on first access, and the directory is created then. geckoResDir is built from accessKey, so the
 * first read of it resolves the key. Path lookups take the channel from a relative path and return
 * that channel's absolute directory with any remaining segments appended. They return null when
 * the base directory or the channel directory does not exist.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.text.TextUtils
import com.bytedance.ies.geckoclient.GeckoClient
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.bytedance.ug.sdk.niu.bullet.api.utils.FileUtils
import com.google.b.a.a.a.a.x69_a
import java.io.File

object NiuGeckoHelper {

    private const val GECKO_BUILD_IN_DIR = "niu_build_in";
    private const val GECKO_ROOT_DIR_NAME = "offline";
    /**
     * If the application is not available, the parent is null and java.io.File treats the name as
     * a relative path.
     */
    internal val geckoBaseDir by lazy {
        val dir = File(NiuBulletEnv.getApplication()?.filesDir, GECKO_ROOT_DIR_NAME);
        FileUtils.mkDirIfNotExists(dir);
        dir.absolutePath;
    }

    val buildInBaseDir by lazy {
        val dir = File(NiuSDKApiManager.getInstance().application?.filesDir, GECKO_BUILD_IN_DIR);
        FileUtils.mkDirIfNotExists(dir);
        dir.absolutePath;
    }
    /**
     * This is a subdirectory named after the access key, so reading it first forces accessKey to
     * be resolved.
     */
    val geckoResDir by lazy {
        val dir = File(geckoBaseDir, accessKey);
        FileUtils.mkDirIfNotExists(dir);
        dir.absolutePath;
    }
    /**
     * Holds the key only while the lazy accessKey block computes it.
     */
    private var localAccessKey: String? = null;

    /**
     * The key is resolved once. If the connector throws, the error is logged and handled the same
     * as a missing key.
     */
    val accessKey by lazy {

        try {
            localAccessKey =
                NiuSDKApiManager.getInstance().bulletNiuConnector?.getGeckoAccessKey();
        } catch (e: Throwable) {
            BulletLogger.e(e.toString());
        }

        // 兜底
        if (localAccessKey == null) {
            // When the connector gives no key, the fallback is picked by the SDK debug flag.
            localAccessKey = if (NiuSDKApiManager.getInstance().isDebug) {
                "GECKO_ACCESS_KEY_DEBUG_PLACEHOLDER";
            } else {
                "GECKO_ACCESS_KEY_RELEASE_PLACEHOLDER";
            }
        }
        localAccessKey!!;
    }

    /**
     * Returns false whenever the base directory is missing. Otherwise it returns true if the
     * channel folder is on disk or the client reports the channel, and a missing client counts as
     * absent.
     */
    fun isChannelExist(channel: String): Boolean {
        return if (File(geckoResDir).exists()) {
            File(geckoResDir, channel).exists() ||
                    (getNormalGeckoClient()?.checkIfExist(channel) ?: false);
        } else {
            false;
        }
    }

    /**
     * A null channel, a missing client or missing package info all give 0L, so 0 means no known
     * version.
     */
    fun getLatestChannelVersion(channel: String?, highPriority: Boolean = false): Long {
        return if (channel == null) {
            0L
        } else {
            (if (highPriority) {
                getHighPriorityGeckoClient()
            } else {
                getNormalGeckoClient()
            })?.getPackageInfo(channel)?.version ?: 0L;
        }
    }

    /**
     * A null channel is never blocked. Any other channel is checked by the settings parser.
     */
    fun isBlockedVersion(channel: String?, version: Long): Boolean {
        return channel != null && NiuBulletSettingsParser.isBlockedVersion(channel, version);
    }

    /**
     * Strips one leading slash and one trailing slash, so "/foo/bar/" becomes "foo/bar". Nested
     * names stay nested under geckoResDir.
     */
    private fun getChannelDirPathDirect(channelDirectPath: String): String? {
        var channel = channelDirectPath;
        if (channel.indexOf("/") == 0)
            channel = channel.substring(1);
        if (channel.lastIndexOf("/") == channel.length - 1) {
            val index = channel.lastIndexOf("/");
            channel = channel.substring(0, index);
        }
        return this.getChannelDirPathInner(channel);
    }

    /**
     * Any exception while checking files gives null.
     */
    private fun getChannelDirPathInner(channel: String): String? {
        return try {
            if (!File(geckoResDir).exists()) {
                null;
            } else {
                val channelDir = File(geckoResDir, channel);
                if (!channelDir.exists()) {
                    null;
                } else {
                    channelDir.absolutePath;
                }
            }
        } catch (e: Exception) {
            x69_a.a(e);
            null;
        }
    }

    /**
     * A path without a leading slash is treated as a whole channel path. With a leading slash,
     * "/chan/img/a.png" splits into "", "chan", "img" and "a.png". That gives channel "chan" and
     * the result "<channel dir>/img/a.png".
     */
    fun getChannelDirPath(relativePath: String): String? {
        return if (TextUtils.isEmpty(relativePath)) {
            null;
        } else {
            if (relativePath.indexOf("/") != 0) {
                getChannelDirPathDirect(relativePath);
            } else {
                val sb = StringBuilder();
                //抽取channelName路径
                val args = relativePath.split(Regex("/")).toTypedArray();
                if (args.size <= 1) {
                    null;
                } else {
                    val channelName = args[1];
                    // These are the segments after the channel. "/chan/" leaves one empty segment,
                    // which adds a trailing separator.
                    for (i in 2..args.size - 1) {
                        sb.append(File.separator).append(args[i]);
                    }
                    if (TextUtils.isEmpty(channelName)) {
                        null;
                    } else {
                        try {
                            val dirStr = getChannelDirPathInner(channelName);
                            when {
                                TextUtils.isEmpty(dirStr) -> null;
                                // Only the channel directory is checked for existence; the
                                // appended sub-path is not.
                                sb.isNotEmpty() -> "$dirStr$sb";
                                else -> dirStr;
                            }
                        } catch (e: Exception) {
                            x69_a.a(e);
                            null;
                        }
                    }
                }
            }
        }
    }

    fun getHighPriorityGeckoClient(): GeckoClient? {
        return NiuSDKApiManager.getInstance().normalGeckoClient
    }

    /**
     * Returns null when no client is registered. Callers treat null as not present or version 0.
     */
    fun getNormalGeckoClient(): GeckoClient? {
        return NiuSDKApiManager.getInstance().normalGeckoClient;
    }

}
