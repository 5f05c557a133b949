/*
 * Response wrapper with a string code (empty by default), a message and raw data text; the error
 * factory leaves data null.
 */
package com.dramerix.camadvisor.model;

/**
 * 协议结果返回
 */
public class ReqResult {

    public String code = "";
    public String message;
    public String data;

    public static ReqResult getErrorReqResult(String code, String message) {
        ReqResult reqResult = new ReqResult();
        reqResult.code = code;
        reqResult.message = message;
        return reqResult;
    }

}
