package com.jalrarix.core.bean.common;

/**
 * Outcome of a background task: a result code and, when it is RESULT_OK, the data.
 */
public class CommonTaskInfo<T> {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NETWORK_UNAVAILABLE = 1;
    public static final int RESULT_HTTP_ERROR = 2;
    public static final int RESULT_PARSE_ERROR = 3;

    /**
     * Starts as RESULT_OK, so a task that never sets a result reports success, even with null
     * data.
     */
    private int result = RESULT_OK;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
