/*
 * Serializable bean for one notification message, read and written only through plain getters and
 * setters with no logic between them. Title, description, type, logo URL and extraData start as
 * empty strings and id starts at 0, whereas the three date strings (createDt, updateDt, sendDt)
 * start as null, so callers reading dates must handle null on a fresh instance. The protected
 * fields let subclasses in the same package or elsewhere read and set them directly without the
 * accessors.
 */
package com.dramerix.camadvisor.model;

import java.io.Serializable;

public class NotifyMessage implements Serializable {
    /**
     * Zero until a real id is set, so zero can mark a message that has no id yet.
     */
    protected int id = 0;
    /**
     * Separate from msgStatus below; nothing in this class links or syncs the two.
     */
    protected int status;
    protected String title = "";
    protected String descript = "";
    protected String type = "";
    /**
     * Date fields have no default and stay null until set.
     */
    protected String createDt;
    protected String updateDt;
    protected int msgStatus;
    protected String sendDt;
    protected String logoImageUrl = "";
    protected int customerId;
    protected int userId;

    /**
     * Free-form extra payload text, empty rather than null by default.
     */
    protected String extraData = "";

    /**
     * No-argument constructor that keeps the field defaults above, so deserialized or freshly
     * built messages start from the same state.
     */
    public NotifyMessage() {
    }

    public String getCreateDt() {
        return createDt;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDescript() {
        return descript;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getId() {
        return id;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getSendDt() {
        return sendDt;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setSendDt(String sendDt) {
        this.sendDt = sendDt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
