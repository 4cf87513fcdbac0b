// Stand-in for the engine set-up's event reporting: events are kept in memory, in order, and
// logged.
package com.bytedance.sdk.bdlynx.base.util

import android.util.Log
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class EventBuilder(private val name: String) {
    fun send() {
        EventReporter.report(eventName = name, category = null, metric = null)
    }
}

object EventReporter {
    class Event(val eventName: String, val category: JSONObject?, val metric: JSONObject?, val extra: JSONObject?)

    val events = CopyOnWriteArrayList<Event>()

    fun report(eventName: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject? = null) {
        events += Event(eventName, category, metric, extra)
        Log.i("EventReporter", "$eventName category=$category metric=$metric")
    }
}
