/*
 * Serializable, with getters only, so values come from the two-argument constructor or from
 * whatever fills the private fields. isSuccess compares code with the SUCCESS code. Built with no
 * arguments, msg stays null.
 */
package com.prinoren.task.bean.response;

import com.prinoren.core.common.constant.CommonStatusCode;

import java.io.Serializable;

/**
 * 服务器回复的结果码和信息；code 等于 SUCCESS 时成功。缺省为无回复
 */
public class BaseResult implements Serializable {
    private int code = CommonStatusCode.FAIL_NORESPONE.getCode();
    private String msg;

    public BaseResult() {
    }

    public BaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CommonStatusCode.SUCCESS.getCode();
    }
}
