// Stand-in for the offline-package client's update-check listener.
package com.bytedance.ies.geckoclient.listener

interface ICheckUpdateListener {
    fun onUpdateSuccess()

    fun onUpdateFailed(errorMsg: String?, e: Exception?)
}
