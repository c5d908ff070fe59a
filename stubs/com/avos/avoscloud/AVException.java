/*
 * A small in-process stand-in for the AVOSCloud SDK: the error its calls report.
 */
package com.avos.avoscloud;

/**
 * An error from a cloud call, with the SDK's numeric code and a message.
 */
public class AVException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
