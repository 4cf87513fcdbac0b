/*
 * Records, only while NiuBulletEnv.debuggable is true, the Uri each resource was last loaded from,
 * keyed by its path's last two segments joined with "-". Both update overloads build that key with
 * getPathKey and skip empty keys, and getResourceLoadRecord builds the same key for its lookup.
 */
package com.bytedance.ug.sdk.niu.bullet.api.debug

import android.net.Uri
import android.util.LruCache

import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv

/**
 * 产物加载记录的撬动器
 */
object NiuBulletDebugLeverage {

    /**
     * 产物加载记录。
     * key为路径最后两段以"-"连接的字符串，value为产物加载的Uri
     */
    private val resourceLoadRecord: LruCache<String, Uri> by lazy {
        // Holds at most 10 keys, so adding an eleventh evicts the least recently used one.
        LruCache(10)
    }

    /**
     * 更新产物加载记录，非debuggable环境下不更新
     * @param path String? 产物路径，取最后两段作为key
     * @param uri Uri 产物加载的Uri
     */
    @Synchronized
    fun updateResourceLoadRecord(path: String?, uri: Uri) {
        if (NiuBulletEnv.debuggable) {
            val pathKey = getPathKey(path).ifEmpty { null } ?: return
            resourceLoadRecord.put(pathKey, uri)
        }
    }

    /**
     * 更新产物加载记录，非debuggable环境下不更新
     * @param url String 产物加载url，String类型
     */
    @Synchronized
    fun updateResourceLoadRecord(url: String) {
        if (NiuBulletEnv.debuggable) {
            val uri = Uri.parse(url)
            // A Uri whose path is null gets an empty key here, so it is not recorded.
            val pathKey = getPathKey(uri.path).ifEmpty { null } ?: return
            resourceLoadRecord.put(pathKey, uri)
        }
    }

    /**
     * 获取产物加载记录
     * @param path String? 产物路径，取最后两段作为key
     * @return Uri? 加载的Uri，没有记录时为null
     */
    fun getResourceLoadRecord(path: String?): Uri? {
        val pathKey = getPathKey(path)
        return resourceLoadRecord.get(pathKey)
    }

    /**
     * For example, "a/b/c.js" gives "b-c.js", while a null path or one without "/" gives "".
     */
    private fun getPathKey(path: String?): String = path?.split("/")
        ?.let { splits ->
            if (splits.size <= 1) {
                null
            } else {
                splits
            }
        }
        ?.takeLast(2)
        ?.joinToString("-")
        ?: ""
}
