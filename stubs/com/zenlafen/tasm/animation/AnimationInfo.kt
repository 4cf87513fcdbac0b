// Stand-in for the template engine's animation settings bean: name, duration and delay in ms, repeat
// count, fill mode, direction, play state and timing function.
package com.zenlafen.tasm.animation

class AnimationInfo() {
    var name: String? = ""
    var duration: Long = 0
    var delay: Long = 0

    /** Repeats after the first play; one less than the number of plays. */
    var iterationCount: Int = 0
    var fillMode: Int = 0
    var direction: Int = 0
    var playState: Int = 0

    /** One of the InterpolatorFactory timing types; see [timingParams] for its arguments. */
    var timingType: Int = InterpolatorFactory.TIMING_EASE
    var timingParams: FloatArray = FloatArray(0)

    constructor(other: AnimationInfo) : this() {
        name = other.name
        duration = other.duration
        delay = other.delay
        iterationCount = other.iterationCount
        fillMode = other.fillMode
        direction = other.direction
        playState = other.playState
        timingType = other.timingType
        timingParams = other.timingParams.copyOf()
    }

    /** The number of plays. */
    fun getCount(): Int = iterationCount + 1
}
