package com.seldatra.android

abstract class AbsCallback<Data> : Callback<Data> {

    /**
     * Only status RES_SUC counts as success; any other value passes the same data to onFail.
     */
    override fun run(status: Int, data: Data?) {
        if (status == Callback.RES_SUC) {
            onSucc(data)
        } else {
            onFail(data)
        }
    }

    abstract fun onSucc(res: Data?)

    /**
     * @note 需要时重写
     */
    open fun onFail(res: Data?) {
    }
}
