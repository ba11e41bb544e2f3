package com.dorrafen.www.data.framework.model;

/**
 * 网关的结果码
 */
public enum ResultCodeEnum {
    SUCCESS("成功"),
    EXECUTE_SUCCESS("执行成功"),
    EXECUTE_FAIL("执行失败"),
    PARAMETER_ERROR("参数错误"),
    VERIFY_CODE_VALIDATE_FAIL("验证码错误");

    private final String message;

    ResultCodeEnum(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
