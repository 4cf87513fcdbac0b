// Stand-in for the template engine's performance report: named numbers.
package com.zenlafen.tasm

import org.json.JSONObject

class LynxPerfMetric(private val values: Map<String, Number>) {
    fun toJSONObject(): JSONObject = JSONObject().apply { values.forEach { (k, v) -> put(k, v) } }
}
