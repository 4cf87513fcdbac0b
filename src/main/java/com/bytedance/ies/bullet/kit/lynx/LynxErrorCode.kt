/*
 * Holds integer error codes as compile-time constants in a companion object, so callers read them
 * as LynxErrorCode.NAME without an instance.
 */
package com.bytedance.ies.bullet.kit.lynx

class LynxErrorCode {
    companion object {
        const val LYNX_ERROR_CODE_COMPONENT_NOT_EXIST: Int = 302

        const val LYNX_ERROR_CODE_JAVASCRIPT: Int = 201

        const val LYNX_ERROR_CODE_LAYOUT: Int = 102

        const val LYNX_ERROR_CODE_LOAD_TEMPLATE: Int = 100

        /**
         * Module codes occupy 900 through 905, each value used once, though declared out of
         * numeric order.
         */
        const val LYNX_ERROR_CODE_MODULE_BUSINESS_ERROR: Int = 905

        const val LYNX_ERROR_CODE_MODULE_FUNC_CALL_EXCEPTION: Int = 904

        const val LYNX_ERROR_CODE_MODULE_FUNC_NOT_EXIST: Int = 901

        const val LYNX_ERROR_CODE_MODULE_FUNC_WRONG_ARG_NUM: Int = 902

        const val LYNX_ERROR_CODE_MODULE_FUNC_WRONG_ARG_TYPE: Int = 903

        const val LYNX_ERROR_CODE_MODULE_NOT_EXIST: Int = 900

        const val LYNX_ERROR_CODE_RESOURCE: Int = 301

        /**
         * Zero is the only success value here; every other constant is nonzero.
         */
        const val LYNX_ERROR_CODE_SUCCESS: Int = 0

        const val LYNX_ERROR_CODE_TEMPLATE_PROVIDER: Int = 103

        const val LYNX_ERROR_CODE_UPDATE: Int = 401

        const val LYNX_ERROR_EXCEPTION: Int = 601

        const val LYNX_ERROR_CODE_CANVAS: Int = 501

    }
}
