/*
 * Declares three no-argument operations that implementers must provide.
 */
package com.bytedance.ug.sdk.niu.bullet.api.ui

interface TriggerOriginController {

    fun hideAndWaitResume()

    fun resumeWhenBack()

    fun dismissForever()

}
