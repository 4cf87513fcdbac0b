// Stand-in for the SDK's popup callback, which the host's dialog queue passes to a popup request.
package com.bytedance.ug.sdk.niu.api.callback

interface IDialogCallback {
    fun onShow()

    fun onDismiss()

    /** The popup could not be shown (e.g. the activity was finishing). */
    fun onDialogNotShow()
}
