/*
 * Gson fills the private fields by reflection, so the field names must match the JSON keys; there
 * are no setters.
 */
package com.dramerix.camadvisor.model;

/**
 * A daily target message (Gson). type 2 is a rectify message; isManagerMsg 1 is a manager summary.
 */
public class StaffTargetMessage {
    private String msgDate;     //消息日期 yyyy-MM-dd HH:mm:ss
    private String title;
    private String msgContent;
    /**
     * A missing key leaves 0, so the message counts as neither a rectify message nor a manager
     * summary.
     */
    private int type;
    private int isManagerMsg;

    public String getMsgDate() {
        return msgDate;
    }

    public String getTitle() {
        return title;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getType() {
        return type;
    }

    public int getIsManagerMsg() {
        return isManagerMsg;
    }
}
