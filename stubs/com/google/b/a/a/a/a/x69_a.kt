// Stand-in for an obfuscated throwable helper, as its callers use it: prints the stack trace of the
// throwable it is given.
package com.google.b.a.a.a.a

object x69_a {
    @JvmStatic
    fun a(t: Throwable) {
        t.printStackTrace()
    }
}
