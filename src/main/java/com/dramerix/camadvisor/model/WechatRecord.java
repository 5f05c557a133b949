/*
 * Gson fills the private fields; compareTo lets record lists be sorted with Collections.sort.
 */
package com.dramerix.camadvisor.model;

/**
 * One WeChat chat message (Gson). isOutMsg 0 is a message sent by the customer. Sorted by
 * wechatTime, oldest first.
 */
public class WechatRecord implements Comparable<WechatRecord> {
    private int isOutMsg;
    private String content;
    private String wechatTime;

    public int getIsOutMsg() {
        return isOutMsg;
    }

    public String getContent() {
        return content;
    }

    public String getWechatTime() {
        return wechatTime;
    }

    public int compareTo(WechatRecord another) {
        // Null times become "" and sort first. The comparison is plain text, which follows time
        // order only while every wechatTime uses the same fixed-width format.
        String time = wechatTime == null ? "" : wechatTime;
        return time.compareTo(another.wechatTime == null ? "" : another.wechatTime);
    }
}
