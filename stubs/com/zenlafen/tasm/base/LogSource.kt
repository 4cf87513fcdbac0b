// Stand-in for the template engine's log source: whether a log line comes from Java or native code.
package com.zenlafen.tasm.base

enum class LogSource {
    JAVA,
    Native
}
