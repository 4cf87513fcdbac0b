/*
 * Declares three no-argument callbacks for start, finish and error events.
 */
package com.ss.android.ugc.aweme.bullet.config

interface PanelCallback {
  fun onStart()

  fun onFinish()

  fun onError()
}
