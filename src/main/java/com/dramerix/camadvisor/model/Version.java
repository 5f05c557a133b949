/*
 * Holds one app version record read from a JSON object, with a getter and setter for each field.
 * The constructor fills every field through JsonUtils helpers, so what an absent key yields
 * depends on those helpers; only needUpgrade is given an explicit fallback, false.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
    private String apkName;
    private int clientType;
    private String description;
    private boolean isNeedUpgrade;
    private String upgradeUrl;
    private int upgradeWay;
    private int versionCode;
    private String versionName;

    /**
     * Each field is read from the key of the same name except isNeedUpgrade, which comes from
     * needUpgrade. Callers must handle the declared JSONException even though the helpers take
     * fallbacks.
     */
    public Version(JSONObject jsonObject) throws JSONException {
        this.versionName = JsonUtils.getStringOr(jsonObject, "versionName");
        this.versionCode = JsonUtils.getIntOr(jsonObject, "versionCode");
        this.clientType = JsonUtils.getIntOr(jsonObject, "clientType");
        this.upgradeWay = JsonUtils.getIntOr(jsonObject, "upgradeWay");
        this.description = JsonUtils.getStringOr(jsonObject, "description");
        this.upgradeUrl = JsonUtils.getStringOr(jsonObject, "upgradeUrl");
        this.apkName = JsonUtils.getStringOr(jsonObject, "apkName");
        // The key has no is prefix. Renaming the field must not change the key, or every record
        // would fall back to false.
        this.isNeedUpgrade = JsonUtils.getBooleanOr(jsonObject, "needUpgrade", false);
    }

    public String getApkName() {
        return this.apkName;
    }

    public int getClientType() {
        return this.clientType;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUpgradeUrl() {
        return this.upgradeUrl;
    }

    public int getUpgradeWay() {
        return this.upgradeWay;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean isNeedUpgrade() {
        return this.isNeedUpgrade;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The setter keeps the is prefix, so it is setIsNeedUpgrade while the getter is isNeedUpgrade.
     */
    public void setIsNeedUpgrade(boolean isNeedUpgrade) {
        this.isNeedUpgrade = isNeedUpgrade;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public void setUpgradeWay(int upgradeWay) {
        this.upgradeWay = upgradeWay;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
