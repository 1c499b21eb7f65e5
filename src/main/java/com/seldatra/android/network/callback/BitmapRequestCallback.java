/*
 * Base for image requests: carries the maximum width and height fixed at construction and pins the
 * response type to Bitmap, final so subclasses cannot change it, leaving them only the result
 * handling.
 */
package com.seldatra.android.network.callback;

import android.graphics.Bitmap;

import com.seldatra.android.network.RequestCallback;

import java.lang.reflect.Type;

/**
 * 图片请求回调，图片按最大宽高缩小后返回
 */
public abstract class BitmapRequestCallback extends RequestCallback<Bitmap> {

    private final int maxWidth;
    private final int maxHeight;

    public BitmapRequestCallback(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public final Type responseType() {
        return Bitmap.class;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
