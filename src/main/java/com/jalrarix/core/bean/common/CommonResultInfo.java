package com.jalrarix.core.bean.common;

import com.jalrarix.core.bean.BaseBean;

/**
 * The common reply of the API: a result code, a message for the user and a data string (JSON
 * text when the server sends an object or array).
 */
public class CommonResultInfo extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int result;
    private String msg;
    /**
     * Kept as a String, so an object or array arrives as JSON text that still has to be parsed.
     */
    private String data;

    public CommonResultInfo() {
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
