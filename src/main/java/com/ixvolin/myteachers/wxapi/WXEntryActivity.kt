package com.ixvolin.myteachers.wxapi

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity

/**
 * 微信(登录/分享)回调的Activity如果想更改, 请参照[FluwxWXEntryActivity]自行实现
 *
 */
class WXEntryActivity : FluwxWXEntryActivity()
