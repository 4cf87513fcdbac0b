/*
 * Opens a schema in the full-screen container activity, using the converted schema as the intent's
 * data Uri.
 */
package com.bytedance.ug.sdk.niu.bullet.api.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.ug.sdk.niu.bullet.api.ui.NiuAbsBulletContainerActivity

class NiuBulletActivityHandler(val context: Context) : AbsBulletSchemaHandler() {

    override fun handleSchema(schema: String, bundle: Bundle?): Boolean {
        val intent = Intent()
        intent.component = ComponentName(context, NiuAbsBulletContainerActivity::class.java)
        intent.data = NiuBulletSchemaManager.convert(schema)

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        // Success is reported as soon as startActivity returns.
        return true
    }
}
