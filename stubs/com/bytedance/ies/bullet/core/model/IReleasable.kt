// Stand-in for the container framework's releasable model.
package com.bytedance.ies.bullet.core.model

interface IReleasable {
    fun release()
}
