/*
 * Plain holder that ResultDataAdapter fills from the reply JSON.
 */
package com.dramerix.camadvisor.http;

import com.google.gson.JsonElement;

/**
 * Envelope of an asynchronous reply. data keeps the raw JSON of "data", so that it can be written
 * back to JSON and read into the handler's type.
 */
public class ResultData {

    public String code;
    public String message;
    public JsonElement data;

    public ResultData() {
    }

    public ResultData(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Only the exact string "200" passes; a numeric 200 passes as well, because the adapter reads
     * it as that string.
     */
    public boolean isSuccess() {
        return "200".equals(code);
    }
}
