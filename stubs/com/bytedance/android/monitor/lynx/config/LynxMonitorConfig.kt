// Stand-in for the monitor SDK's engine monitor settings, looked up from the provider factory.
package com.bytedance.android.monitor.lynx.config

class LynxMonitorConfig
