package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The part every server answer shares: success is "TRUE" or "FALSE", msg says why.
 */
public class GetCommonMessage implements Serializable {

    @Expose
    @SerializedName("success")
    private String success = "";

    @Expose
    @SerializedName("msg")
    private String msg = "";

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
