/*
 * Checks a scheme against an allow set that is rebuilt on each call, taking the remote set when it
 * is non-null and the built-in default otherwise.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

object AllowSchemeList {
    private val DEFAULT_ALLOW = setOf(
        "sslocal",
        "snssdk143",
        "snssdk35",
        "snssdk",
        "snssdk1233",
        "snssdk2329",
        "dragon1967",
        "novelfm3040",
        "aweme",
    )

    /**
     * A null scheme returns false, because neither set contains null.
     */
    fun matches(scheme: String?) = AllowSchemeList.allowSet.contains(scheme)

    private val allowSet : Set<String>
        get() = getAllowSchemeFromRemote()  ?: DEFAULT_ALLOW

    fun getAllowSchemeFromRemote() : Set<String>? {
        return null
    }
}
