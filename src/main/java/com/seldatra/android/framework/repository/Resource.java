/*
 * Wraps one result as an immutable triple of status, payload and message plus an integer error
 * code. The static factories fix status and error together: success and loading always record
 * ERR_NONE, failed records ERR_FAILED unless given a code, and from accepts any combination
 * unchecked.
 */
package com.seldatra.android.framework.repository;

/**
 * 针对业务场景，组装数据，一些过程状态
 *
 * @param <T> 数据类型
 */

public class Resource<T> {
    /**
     * ERR_NONE is stamped by every success and loading factory; ERR_FAILED is the default code for
     * failed(msg, data).
     */
    public static final int ERR_NONE = 0;
    public static final int ERR_FAILED = -1;

    public final Status status;
    public final T data;
    public final String message;
    public final int error;

    private Resource(Status status, T data, int errCode, String msg) {
        this.status = status;
        this.data = data;
        this.error = errCode;
        this.message = msg;
    }

    public static <T> Resource<T> success(T data) {
        return success(data, null);
    }

    public static <T> Resource<T> success(T data, String msg) {
        return new Resource<>(Status.SUCCESS, data, ERR_NONE, msg);
    }

    /**
     * Takes the message before the data, the reverse of success(data, msg).
     */
    public static <T> Resource<T> failed(String msg, T data) {
        return failed(ERR_FAILED, msg, data);
    }

    public static <T> Resource<T> failed(int errCode, String msg, T data) {
        return new Resource<>(Status.FAILED, data, errCode, msg);
    }

    public static <T> Resource<T> loading() {
        return loading(null, null);
    }

    public static <T> Resource<T> loading(T data) {
        return loading(data, null);
    }

    public static <T> Resource<T> loading(T data, String msg) {
        return new Resource<>(Status.LOADING, data, ERR_NONE, msg);
    }

    /**
     * No consistency check: a SUCCESS status with a nonzero error code is accepted as given.
     */
    public static <T> Resource<T> from(Resource.Status status, T data, int errCode, String msg) {
        return new Resource<>(status, data, errCode, msg);
    }

    public boolean isLoading() {
        return Status.LOADING == status;
    }

    public boolean isOK() {
        return Status.SUCCESS == status;
    }

    public boolean isFailed() {
        return Status.FAILED == status;
    }

    /**
     * Returns a boxed Boolean; LOADING gives false, and the other two statuses give true.
     */
    public Boolean isFinished() {
        return Status.SUCCESS == status || Status.FAILED == status;
    }

    public enum Status {
        SUCCESS,
        FAILED,
        LOADING
    }
}
