/*
 * Adds display text and type checks to the type and sendDt fields inherited from NotifyMessage.
 * The is...Msg methods place a message in the batch, return-visit or target group by comparing
 * type against the string codes. getShowDate formats sendDt through DateUtils.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.DateUtils;

public class CanmouMessage extends NotifyMessage {
    /**
     * These status codes are not read anywhere in this class.
     */
    public static final int MESSAGE_STATUS_NO_RECEIVED = 10;
    public static final int MESSAGE_STATUS_RECEIVED = 11;
    public static final int MESSAGE_STATUS_WARN = 12;
    public static final String MESSAGE_TYPE_UNRECEIVED_CUSTOMER_IN = "01";
    public static final String MESSAGE_TYPE_RECEIVED_CUSTOMER_IN = "02";
    public static final String MESSAGE_TYPE_UNRECEIVED_TIMEOUT = "03";
    public static final String MESSAGE_TYPE_RETURN_ALERT = "21";
    public static final String MESSAGE_TYPE_RETURN_DELAY_ALERT = "22";
    public static final String MESSAGE_TYPE_TARGET = "11";

    private String showContent;
    private String showNote;

    public String getShowContent() {
        return showContent;
    }

    public String getShowDate() {
        return DateUtils.formatDisplayDate(sendDt);
    }

    public String getShowNote() {
        return showNote;
    }

    public boolean isBatchMsg() {
        // The constant goes first in each equals, so a null type gives false rather than an
        // exception; codes "01" to "03" count as batch messages.
        return MESSAGE_TYPE_RECEIVED_CUSTOMER_IN.equals(type) ||
            MESSAGE_TYPE_UNRECEIVED_CUSTOMER_IN.equals(type) ||
            MESSAGE_TYPE_UNRECEIVED_TIMEOUT.equals(type);
    }

    public boolean isReturnVisitMsg() {
        return MESSAGE_TYPE_RETURN_ALERT.equals(type) ||
            MESSAGE_TYPE_RETURN_DELAY_ALERT.equals(type);
    }

    public boolean isTargetMsg() {
        return MESSAGE_TYPE_TARGET.equals(type);
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public void setShowNote(String showNote) {
        this.showNote = showNote;
    }
}
