/*
 * Shows a schema as a dialog-fragment panel and reports the resulting container id through
 * ShowPanelCallback. handleSchema parses the schema into a NiuPanelConfig that carries the extra
 * bundle. Only when the panel schema is non-empty does it pick one of two routes: panels requested
 * from Lynx are shown at once on the given FragmentActivity, while all others are queued with the
 * SDK connector, which later calls show with the activity to use. An empty container id handed
 * back to the internal lambda counts as failure.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.bytedance.ug.sdk.niu.api.bullet.IBulletNiuConnector
import com.bytedance.ug.sdk.niu.api.callback.IDialogCallback
import com.bytedance.ug.sdk.niu.api.dialog.DialogProperty
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuBulletDialogFragment
import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuPanelConfig
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger

class NiuBulletPanelHandler(val context: Context?, val isFromLynx: Boolean, val callback: ShowPanelCallback? = null) : AbsBulletSchemaHandler() {

    /**
     * Null when the context is null or not a FragmentActivity, which makes the Lynx route return
     * false.
     */
    private val activity by lazy { context as? FragmentActivity }

    interface ShowPanelCallback {
        fun onSuccess(containerId: String)
        fun onFailed()
    }


    override fun handleSchema(schema: String, bundle: Bundle?): Boolean {
        val model = NiuPanelConfig.convert(schema)
        model.extraBundle = bundle
        // An empty or missing panel schema returns false without calling either callback.
        if (model.schema.isNotNullOrEmpty()) {
            return showPanel(model) {
                if (it.isNotNullOrEmpty()) {
                    callback?.onSuccess(it)
                } else {
                    callback?.onFailed()
                }

            }
        }
        return false
    }

    private fun showPanel(model: NiuPanelConfig, callback: (String) -> Unit): Boolean {

        if (isFromLynx) {
            return showPanelFromFe(model, callback)
        }
        val niuLynxUrl = model.schema
        val niuLynxUrlUri = Uri.parse(niuLynxUrl)
        // When the connector is absent nothing is queued, yet showPanel still returns true.
        NiuSDKApiManager.getInstance().bulletNiuConnector?.run {
            enqueueLynxDialog(object : IBulletNiuConnector.ILynxDialogRequest {

                override fun show(context: Activity, hostCallback: IDialogCallback?) {
                    BulletLogger.d("popup show")
                    // A finishing activity, or one that is not a FragmentActivity, cannot host the
                    // dialog, so the host callback is told it was not shown.
                    if (context is FragmentActivity && !context.isFinishing) {
                        NiuBulletDialogFragment.createDialogFragment(context, model, callback, hostCallback).also {
                            it.show(context.supportFragmentManager, "BulletUIContainerDialogFragment")
                        }
                    } else {
                        BulletLogger.e("DialogManager", "can't show , because activity not FragmentActivity or activity is finishing ")
                        hostCallback?.onDialogNotShow()
                    }
                }

                override fun getLynxSchema(): String? {
                    return model.schema
                }

                override fun getPriority(): String {
                    return DialogProperty.Priority.Default.name
                }

            })

        }
        return true

    }

    private fun showPanelFromFe(model: NiuPanelConfig, callback: (String) -> Unit): Boolean {
        if (activity == null) return false
        val fragmentActivity = activity ?: return false
        // A resume-triggered panel waits until the dialog tracked by lastContainerID has hidden
        // itself. If no such dialog is found, the method returns false and nothing is shown.
        if (model.triggerOrigin == NiuPanelConfig.TRIGGER_RESUME) {
            val lastDialog = NiuBulletDialogFragment.trackBulletUIDialog(model.lastContainerID)
            lastDialog?.hideAndWaitResume {
                NiuBulletDialogFragment.createDialogFragment(fragmentActivity, model, callback, null).also {
                    it.show(activity!!.supportFragmentManager, "BulletUIContainerDialogFragment")
                }
            } ?: return false
        } else {
            NiuBulletDialogFragment.createDialogFragment(fragmentActivity, model, callback, null).also {
                it.show(activity!!.supportFragmentManager, "BulletUIContainerDialogFragment")
            }
        }
        return true
    }


}
