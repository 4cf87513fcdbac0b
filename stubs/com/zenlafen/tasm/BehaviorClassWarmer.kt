// Stand-in for the template engine's class warmer: loads a behaviour's classes ahead of first use.
package com.zenlafen.tasm

interface BehaviorClassWarmer {
    fun warmClass()
}
