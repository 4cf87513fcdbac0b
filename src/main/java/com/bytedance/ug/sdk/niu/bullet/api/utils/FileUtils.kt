/*
 * Small helpers over java.io.File for checking paths and creating directories.
 */
package com.bytedance.ug.sdk.niu.bullet.api.utils

import java.io.File
import java.io.IOException

object FileUtils {

    fun mkDirIfNotExists(dir: File) {
        if (!dir.exists()) {
            // Missing parent directories are created too.
            dir.mkdirs()
        }
    }

    fun isFileExists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * Creates the path as a directory (the callers pass isFile = false). Throws IOException when it
     * cannot be created.
     */
    @Throws(IOException::class)
    fun mkFile(path: String, isFile: Boolean) {
        val file = File(path)
        // An existing path, whether file or directory, is left as it is; only a failed creation
        // throws.
        if (!file.exists() && !file.mkdirs()) {
            throw IOException("create dir failed: $path")
        }
    }
}
