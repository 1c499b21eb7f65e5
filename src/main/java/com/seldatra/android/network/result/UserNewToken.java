package com.seldatra.android.network.result;

/**
 * 响应中下发的新用户 token（new_user_token）
 */
public class UserNewToken extends BaseResult {
}
