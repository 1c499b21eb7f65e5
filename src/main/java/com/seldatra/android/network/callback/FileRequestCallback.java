/*
 * Callback for file downloads, with the response type fixed to File. It carries the save path and
 * a resume offset, which defaults to 0 and is set only through the constructor. onProgress does
 * nothing unless overridden, and its state argument uses the NONE to FINISH constants.
 */
package com.seldatra.android.network.callback;

import com.seldatra.android.network.RequestCallback;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 文件请求回调
 */
public abstract class FileRequestCallback extends RequestCallback<File> {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    private final String saveAs;
    private long rangOffset;

    public FileRequestCallback(String saveAs) {
        this(saveAs, 0);
    }

    public FileRequestCallback(String saveAs, long offset) {
        this.saveAs = saveAs;
        this.rangOffset = offset;
    }

    /**
     * Final, so subclasses cannot change the parsed type away from File.
     */
    @Override
    public final Type responseType() {
        return File.class;
    }

    /**
     * 获取文件保存位置
     */
    public String saveAs() {
        return saveAs;
    }

    /**
     * 获取断点续传偏移量
     */
    public long rangOffset() {
        return rangOffset;
    }


    /**
     * @param size 下载总大小
     * @param progress 进度
     * @param state 流状态
     */
    public void onProgress(int state, long progress, long size) {}
}
