// Stand-in for the template engine's CSS transform parser: translate/rotate/scale functions to view
// values (pixels, degrees, factors), resolving %, em, rem, vw and vh.
package com.zenlafen.tasm.behavior.ui.utils

class TransformProps private constructor() {
    private val props = LinkedHashMap<String, Float>()

    /** The parsed functions, e.g. "translateX" or "scaleY", with their values. */
    val transformPropsMap: Map<String, Float>
        get() = props

    val translationX: Float get() = props["translateX"] ?: 0f
    val translationY: Float get() = props["translateY"] ?: 0f
    val translationZ: Float get() = props["translateZ"] ?: 0f
    val rotation: Float get() = props["rotate"] ?: 0f
    val rotationX: Float get() = props["rotateX"] ?: 0f
    val rotationY: Float get() = props["rotateY"] ?: 0f
    val scaleX: Float get() = props["scaleX"] ?: 1f
    val scaleY: Float get() = props["scaleY"] ?: 1f

    companion object {
        private val FUNCTION = Regex("""([a-zA-Z0-9]+)\(([^()]*)\)""")

        /**
         * Null when the value is not a list of transform functions or a value does not parse.
         * Functions other than translate, rotate and scale are skipped.
         */
        @JvmStatic
        fun processTransform(
            transform: String?,
            rootFontSize: Float,
            fontSize: Float,
            rootWidth: Float,
            rootHeight: Float,
            width: Float,
            height: Float
        ): TransformProps? {
            if (transform.isNullOrBlank()) return null
            val matches = FUNCTION.findAll(transform).toList()
            if (matches.isEmpty() || FUNCTION.replace(transform, "").isNotBlank()) return null
            val result = TransformProps()
            val units = Units(rootFontSize, fontSize, rootWidth, rootHeight)
            for (m in matches) {
                val args = m.groupValues[2].split(',').map { it.trim() }
                if (args.any { it.isEmpty() }) return null
                val ok = runCatching { result.apply(m.groupValues[1], args, units, width, height) }.getOrDefault(false)
                if (!ok) return null
            }
            return result
        }
    }

    private fun apply(name: String, args: List<String>, u: Units, width: Float, height: Float): Boolean {
        when (name) {
            "translate" -> {
                if (args.size > 2) return false
                props["translateX"] = u.length(args[0], width)
                props["translateY"] = if (args.size == 2) u.length(args[1], height) else 0f
            }
            "translate3d" -> {
                if (args.size != 3) return false
                props["translateX"] = u.length(args[0], width)
                props["translateY"] = u.length(args[1], height)
                props["translateZ"] = u.length(args[2], null)
            }
            "translateX" -> props["translateX"] = u.length(single(args) ?: return false, width)
            "translateY" -> props["translateY"] = u.length(single(args) ?: return false, height)
            "translateZ" -> props["translateZ"] = u.length(single(args) ?: return false, null)
            "rotate", "rotateZ" -> props["rotate"] = angle(single(args) ?: return false)
            "rotateX" -> props["rotateX"] = angle(single(args) ?: return false)
            "rotateY" -> props["rotateY"] = angle(single(args) ?: return false)
            "scale" -> {
                if (args.size > 2) return false
                props["scaleX"] = args[0].toFloat()
                props["scaleY"] = (if (args.size == 2) args[1] else args[0]).toFloat()
            }
            "scaleX" -> props["scaleX"] = (single(args) ?: return false).toFloat()
            "scaleY" -> props["scaleY"] = (single(args) ?: return false).toFloat()
        }
        return true
    }

    private fun single(args: List<String>): String? = args.singleOrNull()

    /** Degrees from deg, rad, turn or grad; a bare number must be 0. */
    private fun angle(s: String): Float = when {
        s.endsWith("deg") -> s.dropLast(3).toFloat()
        s.endsWith("grad") -> s.dropLast(4).toFloat() * 0.9f
        s.endsWith("rad") -> Math.toDegrees(s.dropLast(3).toDouble()).toFloat()
        s.endsWith("turn") -> s.dropLast(4).toFloat() * 360f
        s.toFloat() == 0f -> 0f
        else -> throw NumberFormatException(s)
    }

    private class Units(val rootFontSize: Float, val fontSize: Float, val rootWidth: Float, val rootHeight: Float) {
        /** Pixels; a percentage is of [base], and is not allowed where there is no base. */
        fun length(s: String, base: Float?): Float = when {
            s.endsWith("%") -> s.dropLast(1).toFloat() / 100f * (base ?: throw NumberFormatException(s))
            s.endsWith("rem") -> s.dropLast(3).toFloat() * rootFontSize
            s.endsWith("em") -> s.dropLast(2).toFloat() * fontSize
            s.endsWith("px") -> s.dropLast(2).toFloat()
            s.endsWith("vw") -> s.dropLast(2).toFloat() / 100f * rootWidth
            s.endsWith("vh") -> s.dropLast(2).toFloat() / 100f * rootHeight
            else -> s.toFloat()
        }
    }
}
