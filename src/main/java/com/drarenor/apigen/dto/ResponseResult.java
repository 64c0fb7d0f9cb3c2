/*
 * Immutable response envelope that can only be built through its two factories. success fixes code
 * 200 and message "success". error carries a code and message chosen by the caller, with null
 * data.
 */
package com.drarenor.apigen.dto;

/**
 * 统一返回结构：code 200 为成功，否则 message 说明错误。
 */
public class ResponseResult<T> {
    private final int code;
    private final String message;
    private final T data;

    private ResponseResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> ResponseResult<T> success(T data) {
        return new ResponseResult<>(200, "success", data);
    }

    /**
     * ApiConfigServiceImpl.get uses this with 404 when no config has the requested id.
     */
    public static <T> ResponseResult<T> error(int code, String message) {
        return new ResponseResult<>(code, message, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
