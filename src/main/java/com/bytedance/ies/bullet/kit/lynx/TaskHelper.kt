/*
 * Wraps a callback so each call runs its action on the bolts UI-thread executor.
 */
package com.bytedance.ies.bullet.kit.lynx

import bolts.Task

internal class TaskHelper {
    class UiThreadInvoker<T>(val action: (T) -> Unit): (T) -> Unit {
        override fun invoke(value: T) {
            Task.call({
                action.invoke(value)
            }, Task.UI_THREAD_EXECUTOR)
        }
    }
}
