/*
 * Turns an HTTP response body into a bounded Bitmap in two decoding passes over the same bytes: a
 * bounds-only pass picks a power-of-two sample size, and an exact scale then trims anything still
 * over the limits checked by tooLarge.
 */
package com.seldatra.android.network.okhttp.convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 解码图片，不超过最大宽高（0 表示不限）
 */
public class BitmapConvert implements IConverter<Bitmap> {
    private final int maxWidth;
    private final int maxHeight;

    public BitmapConvert(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap convertResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) return null;
        byte[] bytes = body.bytes();
        // The bytes are already in memory, so the response can be closed before decoding.
        response.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        // Doubles until both sides fit: 4000x3000 with a 1000x1000 limit goes 1, 2 (2000 wide), 4
        // (1000x750) and stops; if the bounds pass fails the sizes are -1 and the loop never runs.
        while (tooLarge(options.outWidth / sample, options.outHeight / sample)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap != null && tooLarge(bitmap.getWidth(), bitmap.getHeight())) {
            // Each side's own ratio, or 1 when unlimited; taking the smaller keeps the aspect
            // ratio, e.g. 1200x800 under width 1000 scales by 0.833 to 1000x666.
            float scale = Math.min(maxWidth > 0 ? (float) maxWidth / bitmap.getWidth() : 1f,
                    maxHeight > 0 ? (float) maxHeight / bitmap.getHeight() : 1f);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private boolean tooLarge(int width, int height) {
        return (maxWidth > 0 && width > maxWidth) || (maxHeight > 0 && height > maxHeight);
    }
}
