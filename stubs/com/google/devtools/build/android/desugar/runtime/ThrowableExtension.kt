// Stand-in for the desugaring runtime's throwable helper: prints the stack trace.
package com.google.devtools.build.android.desugar.runtime

object ThrowableExtension {
    @JvmStatic
    fun printStackTrace(t: Throwable) {
        t.printStackTrace()
    }
}
