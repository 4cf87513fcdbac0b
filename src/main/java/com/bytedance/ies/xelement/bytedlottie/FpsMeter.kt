package com.bytedance.ies.xelement.bytedlottie

class FpsMeter {
    var lastMilliTime = 0L
    val framePeriods = LongArray(100)
    var index = 0
    var count = 0
    var currentMean = 0.0

    fun flush() {
        lastMilliTime = 0L
        framePeriods.fill(0)
        index = 0
        count = 0
        currentMean = 0.0
    }

    fun beat() {
        val milliTime = System.nanoTime()
        // Zero means no previous beat, so the first beat after a flush only records a timestamp.
        if (lastMilliTime != 0L) {
            framePeriods[index++] = milliTime - lastMilliTime
            count++
        }
        lastMilliTime = milliTime
        // When the buffer is full, fold its periods into the running mean and start over
        if (index == framePeriods.size && framePeriods.isNotEmpty()) {
            var sum = 0.0
            framePeriods.forEachIndexed { index, fl ->
                sum += fl
                framePeriods[index] = 0
            }
            // count - index periods were already folded into currentMean, so old and new periods
            // weigh equally.
            currentMean = (sum + currentMean * (count - index)) / count
            index = 0
        }
    }

    fun avg(): Float {
        var sum = currentMean
        if (index > 0) {
            sum = (framePeriods.sum() + currentMean * (count - index)) / count
        }
        // Reading resets the meter, so each call covers only beats since the last one.
        flush()
        // Mean frame period is in nanoseconds; convert it to frames per second
        return sum.toFloat().let {
            if (it != 0f) {
                1000000000f / it
            } else {
                0f
            }
        }
    }
}
