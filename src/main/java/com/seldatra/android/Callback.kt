/*
 * Delivers an Int status, RES_SUC or RES_ERR, with optional data.
 */
package com.seldatra.android

interface Callback<Data> {
    fun run(
        status: Int,
        data: Data? = null
    )

    companion object {
        /**
         * 成功
         */
        const val RES_SUC = 1

        /**
         * 异常
         */
        const val RES_ERR = -1
    }
}
