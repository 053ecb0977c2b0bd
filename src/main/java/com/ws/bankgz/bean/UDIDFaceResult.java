/*
 * Gson fills the private fields by name, so they must match the answer's keys; only ret_code and
 * result_auth can be read.
 */
package com.ws.bankgz.bean;

/**
 * The identity SDK's face check answer, parsed by Gson.
 */
public class UDIDFaceResult {
    private String ret_code;
    private String ret_msg;
    private String result_auth;

    public String getRet_code() {
        return ret_code;
    }

    public String getResult_auth() {
        return result_auth;
    }
}
