package com.seldatra.android.network.result;

/**
 * 接口数据实体的基类，由 Gson 填充
 */
public class BaseResult {
}
