package com.seldatra.android

/**
 * 标记类,标记过的Activity不能被作为顶层Activity
 */
interface ICanNotAsTopActivity
