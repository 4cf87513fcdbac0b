// Stand-in for the engine set-up's resource provider handed to the engine environment.
package com.bytedance.sdk.bdlynx.res

import android.content.Context
import com.zenlafen.tasm.provider.LynxResProvider

class BDLynxResProvider(val context: Context) : LynxResProvider
