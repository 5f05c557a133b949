// Stand-in for the AMap track SDK's response base: an error code (SUCCESS or FAILURE) and its message.
package com.amap.api.track.query.model;

public class BaseResponse {

    public static final int SUCCESS = 10000;
    public static final int FAILURE = 20000;

    private final int errorCode;
    private final String errorMsg;

    BaseResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
