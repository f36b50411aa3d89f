package com.privetra.net.result;

/**
 * The server's reply envelope: {"code":0,"msg":"","data":...}. Code 0 is success; other codes go
 * to ResultCodeHandler.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
