package com.ixvolin.myteachers.wxapi

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity

/**
 * 微信支付回调的Activity如果想更改, 请参照[FluwxWXEntryActivity]自行实现
 *
 */
class WXPayEntryActivity : FluwxWXEntryActivity()
