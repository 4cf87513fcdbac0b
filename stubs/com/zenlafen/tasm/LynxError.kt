// Stand-in for the template engine's error report: a message and a code.
package com.zenlafen.tasm

import org.json.JSONObject

class LynxError(val msg: String?, val errorCode: Int) {
    override fun toString(): String = JSONObject().put("error_code", errorCode).put("error", msg.orEmpty()).toString()

    companion object {
        /** The template could not be loaded. */
        const val ERROR_CODE_LOAD_TEMPLATE = 100
    }
}
