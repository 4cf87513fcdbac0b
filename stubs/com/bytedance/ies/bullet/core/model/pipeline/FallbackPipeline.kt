// Stand-in for the container framework's fallback pipeline: tries each processor in order until
// one resolves; rejects with the last error when all fail.
package com.bytedance.ies.bullet.core.model.pipeline

class FallbackPipeline<T>(private val processors: List<IProcessor<T>>) {

    fun process(input: T?, resolve: (T) -> Unit, reject: (Throwable) -> Unit) = next(0, input, resolve, reject, null)

    private fun next(index: Int, input: T?, resolve: (T) -> Unit, reject: (Throwable) -> Unit, last: Throwable?) {
        if (index >= processors.size) {
            reject(last ?: IllegalStateException("no processor"))
            return
        }
        processors[index].process(input, resolve) { next(index + 1, input, resolve, reject, it) }
    }
}
