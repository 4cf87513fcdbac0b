// Stand-in for the template engine's timing-function support: parses a CSS timing function into an
// AnimationInfo and makes the matching interpolator (cubic Bézier, steps or linear).
package com.zenlafen.tasm.animation

import android.animation.TimeInterpolator
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

object InterpolatorFactory {
    const val TIMING_LINEAR = 0
    const val TIMING_EASE = 1
    const val TIMING_EASE_IN = 2
    const val TIMING_EASE_OUT = 3
    const val TIMING_EASE_IN_OUT = 4
    const val TIMING_CUBIC_BEZIER = 5
    const val TIMING_STEPS_END = 6
    const val TIMING_STEPS_START = 7

    /** False, leaving [info] alone, when [function] is not a timing function. */
    @JvmStatic
    fun setAnimationTimingFunction(info: AnimationInfo, function: String?): Boolean {
        val f = function?.trim() ?: return false
        val (type, params) = when {
            f == "linear" -> TIMING_LINEAR to FloatArray(0)
            f == "ease" -> TIMING_EASE to FloatArray(0)
            f == "ease-in" -> TIMING_EASE_IN to FloatArray(0)
            f == "ease-out" -> TIMING_EASE_OUT to FloatArray(0)
            f == "ease-in-out" -> TIMING_EASE_IN_OUT to FloatArray(0)
            f == "step-start" -> TIMING_STEPS_START to floatArrayOf(1f)
            f == "step-end" -> TIMING_STEPS_END to floatArrayOf(1f)
            f.startsWith("cubic-bezier(") && f.endsWith(")") -> {
                val p = args(f, "cubic-bezier(") ?: return false
                if (p.size != 4 || p[0] !in 0f..1f || p[2] !in 0f..1f) return false
                TIMING_CUBIC_BEZIER to p.toFloatArray()
            }
            f.startsWith("steps(") && f.endsWith(")") -> {
                val raw = f.substring(6, f.length - 1).split(',').map { it.trim() }
                val n = raw[0].toIntOrNull() ?: return false
                if (n <= 0 || raw.size > 2) return false
                when (raw.getOrNull(1)) {
                    null, "end", "jump-end" -> TIMING_STEPS_END to floatArrayOf(n.toFloat())
                    "start", "jump-start" -> TIMING_STEPS_START to floatArrayOf(n.toFloat())
                    else -> return false
                }
            }
            else -> return false
        }
        info.timingType = type
        info.timingParams = params
        return true
    }

    @JvmStatic
    fun getInterpolator(info: AnimationInfo): TimeInterpolator {
        val p = info.timingParams
        return when (info.timingType) {
            TIMING_LINEAR -> TimeInterpolator { it }
            TIMING_EASE_IN -> CubicBezier(0.42f, 0f, 1f, 1f)
            TIMING_EASE_OUT -> CubicBezier(0f, 0f, 0.58f, 1f)
            TIMING_EASE_IN_OUT -> CubicBezier(0.42f, 0f, 0.58f, 1f)
            TIMING_CUBIC_BEZIER -> CubicBezier(p[0], p[1], p[2], p[3])
            TIMING_STEPS_END -> TimeInterpolator { t -> if (t >= 1f) 1f else floor(t * p[0]) / p[0] }
            TIMING_STEPS_START -> TimeInterpolator { t -> if (t <= 0f) 0f else minOf(1f, ceil(t * p[0]) / p[0]) }
            else -> CubicBezier(0.25f, 0.1f, 0.25f, 1f)
        }
    }

    private fun args(f: String, prefix: String): List<Float>? =
        f.substring(prefix.length, f.length - 1).split(',').map { it.trim().toFloatOrNull() ?: return null }

    /** CSS cubic-bezier(x1, y1, x2, y2) between (0,0) and (1,1): solves x(t) = input, returns y(t). */
    private class CubicBezier(private val x1: Float, private val y1: Float, private val x2: Float, private val y2: Float) :
        TimeInterpolator {
        private fun coord(t: Float, a: Float, b: Float): Float {
            val u = 1 - t
            return 3 * u * u * t * a + 3 * u * t * t * b + t * t * t
        }

        override fun getInterpolation(input: Float): Float {
            if (input <= 0f) return 0f
            if (input >= 1f) return 1f
            var lo = 0f
            var hi = 1f
            var t = input
            repeat(40) {
                val x = coord(t, x1, x2)
                if (abs(x - input) < 1e-5f) return coord(t, y1, y2)
                if (x < input) lo = t else hi = t
                t = (lo + hi) / 2
            }
            return coord(t, y1, y2)
        }
    }
}
