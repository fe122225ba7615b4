/*
 * A getter and setter bean of one server reply. code stays text, so checking it against 200
 * compares strings, and data still holds nested JSON to parse.
 */
package com.allemex.cygg.network.bean;

/**
 * A server reply: {"code":"200","msg":"...","data":{...}}; data is kept as JSON text.
 */
public class Respond {
    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
