/*
 * Wraps a reply in a code, a message and a payload: success sets code 200 with a fixed message,
 * and fail sets code 500 with the caller's message.
 */
package com.ixrovel.common.result;

import lombok.Data;

/**
 * 统一返回结果
 * <p>
 * code 为 200 表示成功，其余为失败，msg 为提示信息，data 为返回数据。
 */
@Data
public class Result<T> {

    /**
     * 状态码
     */
    private int code;
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 返回数据
     */
    private T data;

    public static <T> Result<T> success() {
        // Delegates with a null payload, so data stays null.
        return success(null);
    }

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setCode(200);
        result.setMsg("操作成功");
        result.setData(data);
        return result;
    }

    public static <T> Result<T> fail(String msg) {
        Result<T> result = new Result<>();
        // Data is never set here, so a failure always carries a null payload.
        result.setCode(500);
        result.setMsg(msg);
        return result;
    }
}
