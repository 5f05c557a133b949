/*
 * Holds a customer's profile and buying preferences, and can mirror itself as a JSONObject for
 * editing. initJSONObject serializes the current fields through JsonUtils into the jsonObject
 * field. Callers can then change that object, and refreshFromJSONObject parses it back into a new
 * instance that shares the same JSONObject. getTestDriveRecordListString turns the test-drive date
 * list into a comma-separated month-day string. jsonObject must be set, by initJSONObject or
 * setJsonObject, before refreshFromJSONObject runs.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class CustomerPreferenceDto {

    private int customerId;// 顾客ID
    private String name;//顾客姓名


    private int salesId;// 销售员ID
    private String salesName;// 销售员姓名

    private String type;//客户类型

    /**
     * licenseTag, sex, testDrive and channel are free text, and none is checked against a list
     * here.
     */
    private String licenseTag;
    private String sex;
    /**
     * age and ageLevel are stored separately; setAge does not recompute ageLevel.
     */
    private int age;
    private String ageLevel;//年龄段
    private String mobilePhone;//手机
    private String wechat;//微信号
    private String homeAddress;//家庭住址

    private String preference;//偏好
    private String buyPurpose;//购买目的
    private String buyMode;//购买方式
    private String payMode;//支付方式
    private String carDisplacement;//车辆排量
    private String carConfig;//车辆配置
    private String price;//价格
    private String color;//颜色
    private String character; //性格

    private String payConcerns;//付款顾虑
    private String expectedBuyTime;//预计购买时间

    private String testDrive;

    private String customerStatus; //客户状态

    private String channel;

    private String grade;// 客户级别

    /**
     * Entries are expected in the yyyy-MM-dd form that getTestDriveRecordListString hands to
     * DateUtils as the input pattern.
     */
    private List<String> testDriveRecordDateList;// 试驾日期列表

    /**
     * The JSON copy made by initJSONObject or passed in through setJsonObject. Setters do not
     * refresh it, so it falls behind the fields until initJSONObject runs again.
     */
    private JSONObject jsonObject;

    public int getAge() {
        return age;
    }

    public String getAgeLevel() {
        return ageLevel;
    }

    public String getBuyMode() {
        return buyMode;
    }

    public String getBuyPurpose() {
        return buyPurpose;
    }

    public String getCarConfig() {
        return carConfig;
    }

    public String getCarDisplacement() {
        return carDisplacement;
    }

    public String getChannel() {
        return channel;
    }

    public String getCharacter() {
        return character;
    }

    public String getColor() {
        return color;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerStatus() {
        return customerStatus;
    }

    public String getExpectedBuyTime() {
        return expectedBuyTime;
    }

    public String getGrade() {
        return grade;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getLicenseTag() {
        return licenseTag;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getName() {
        return name;
    }

    public String getPayConcerns() {
        return payConcerns;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getPreference() {
        return preference;
    }

    public String getPrice() {
        return price;
    }

    public int getSalesId() {
        return salesId;
    }

    public String getSalesName() {
        return salesName;
    }

    public String getSex() {
        return sex;
    }

    public String getTestDrive() {
        return testDrive;
    }

    public List<String> getTestDriveRecordDateList() {
        return testDriveRecordDateList;
    }

    public String getTestDriveRecordListString() {
        // num stays 0 for a null list, so both a null list and an empty list skip the loop and
        // return an empty string.
        int num = 0;
        StringBuilder sb = new StringBuilder();
        if (testDriveRecordDateList != null) {
            num = testDriveRecordDateList.size();
        }

        for (int i = 0; i < num; i++) {
            String tDate = testDriveRecordDateList.get(i);
            // An entry that fails to reformat gives "" and is dropped, with no comma, no output or
            // log, and the loop goes on to the next one.
            try {
                // Turns the yyyy-MM-dd form into MM-dd, so each entry keeps only its month and day
                // parts.
                tDate = DateUtils.reformatDateWithPattern(tDate, "yyyy-MM-dd", "MM-dd");
                // A comma goes between two kept entries, so three entries that all reformat give
                // two commas.
                if (sb.length() > 0 && tDate.length() > 0) {
                    sb.append(",");
                }
                sb.append(tDate);
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    public String getType() {
        return type;
    }

    public String getWechat() {
        return wechat;
    }

    /**
     * A failure in serializing or parsing is printed and swallowed, which leaves jsonObject as it
     * was. If it was never set it stays null, and a later refreshFromJSONObject then throws.
     */
    public void initJSONObject() {
        try {
            // toJsonWithType is given the class explicitly, and the resulting string is parsed by
            // org.json into an object that can be edited key by key.
            String str = JsonUtils.toJsonWithType(this, CustomerPreferenceDto.class);
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh instance from the current JSON rather than updating this one, so callers must
     * use the returned object; this instance keeps its old field values.
     */
    public CustomerPreferenceDto refreshFromJSONObject() {
        // Throws NullPointerException when jsonObject is null, so initJSONObject or setJsonObject
        // has to run first.
        String str = jsonObject.toString();
        CustomerPreferenceDto dto = JsonUtils.fromJson(str, CustomerPreferenceDto.class);

        // The new instance gets the same JSONObject, not a copy, so later edits to it show through
        // both instances and a refresh of either one reads them.
        dto.setJsonObject(jsonObject);
        return dto;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgeLevel(String ageLevel) {
        this.ageLevel = ageLevel;
    }

    public void setBuyMode(String buyMode) {
        this.buyMode = buyMode;
    }

    public void setBuyPurpose(String buyPurpose) {
        this.buyPurpose = buyPurpose;
    }

    public void setCarConfig(String carConfig) {
        this.carConfig = carConfig;
    }

    public void setCarDisplacement(String carDisplacement) {
        this.carDisplacement = carDisplacement;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerStatus(String customerStatus) {
        this.customerStatus = customerStatus;
    }

    public void setExpectedBuyTime(String expectedBuyTime) {
        this.expectedBuyTime = expectedBuyTime;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setLicenseTag(String licenseTag) {
        this.licenseTag = licenseTag;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayConcerns(String payConcerns) {
        this.payConcerns = payConcerns;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTestDrive(String testDrive) {
        this.testDrive = testDrive;
    }

    public void setTestDriveRecordDateList(List<String> testDriveRecordDateList) {
        this.testDriveRecordDateList = testDriveRecordDateList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

}
