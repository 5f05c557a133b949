/*
 * Wraps the customer endpoints under ServerConfig.customerApiUrl. Each method starts from the JSON
 * object returned by AppUtils.buildClientInfo, adds its own fields and posts the result through
 * HttpUtils. Four methods block the calling thread: getCustomerPool, mergeCustomers,
 * returnCustomer and markResult. They use HttpUtils.postJson, pass the reply through
 * AppUtils.parseResult and copy the outcome into a ReqResult the caller supplies. Every other
 * method hands its body to HttpUtils.postJsonAsync, which posts on the app thread pool and reports
 * to the given OnResultHandler. Apart from the lazily created shared instance, nothing is kept
 * between calls.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.model.BatchCustomerInfo;
import com.dramerix.camadvisor.model.CustomerAnalysis;
import com.dramerix.camadvisor.model.CustomerDriveInfo;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.model.CustomerPreferenceDto;
import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.model.CustomerTrail;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.TestDriveRecord;
import com.dramerix.camadvisor.model.WechatRecord;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户中心API
 */
public class CustomerApi {
    /**
     * Created on the first getInstance call and reused by every later one; the class has no other
     * fields, so this one instance serves all callers.
     */
    private static CustomerApi instance;

    public static CustomerApi getInstance() {
        if (instance == null) {
            instance = new CustomerApi();
        }
        return instance;
    }

    /**
     * 客户资源池
     *
     * @param filterType
     * @param customerTypeGroupFilterType
     * @param offset
     * @param limit
     */
    public List<BatchCustomerInfo> getCustomerPool(int filterType, int customerTypeGroupFilterType, final int offset,
                                                   final int limit, ReqResult reqResult) {
        // Filled only when the server reports success with a non-blank data string; on any failure
        // the caller gets whatever was added before it, usually an empty list.
        List<BatchCustomerInfo> batchCustomerInfos = new ArrayList<>();

        try {
            // The client info object is the base of every request body in this class, and each
            // method adds its own keys on top of it.
            JSONObject requestObj = AppUtils.buildClientInfo();
            requestObj.put("filterType", filterType);
            requestObj.put("customerTypeGroupFilterType", customerTypeGroupFilterType);
            requestObj.put("offset", offset);
            requestObj.put("limit", limit);
            // Blocks until HttpUtils.postJson returns, which can take as long as its connect and
            // read timeouts allow.
            ReqResult tmpReqResult = AppUtils.parseResult(HttpUtils.postJson(ServerConfig.customerApiUrl + "pool/list", requestObj
                    .toString()));
            // Code, message and data are copied field by field into the caller's ReqResult, so the
            // caller reads the outcome there and not only from the returned list.
            reqResult.code = tmpReqResult.code;
            reqResult.message = tmpReqResult.message;
            reqResult.data = tmpReqResult.data;

            String json = reqResult.data;
            // Parsing is skipped when the code differs from ResultCode.SUCCESS or data is blank;
            // the list then stays empty while reqResult still carries the server's code and
            // message.
            if (ResultCode.SUCCESS.getCode().equals(reqResult.code) && !StringUtils.isBlank(json)) {
                JSONArray customersArr = new JSONArray(json);
                int cSize = customersArr.length();
                // Each array element becomes one BatchCustomerInfo in server order; if element 2
                // of 5 fails to parse, elements 0 and 1 stay in the list and the catch below marks
                // the call as a local error.
                for (int i = 0; i < cSize; i++) {
                    batchCustomerInfos.add(new BatchCustomerInfo(customersArr.getJSONObject(i)));
                }
            }
        } catch (Exception ex) {
            // Any exception, from building the body, posting or parsing, overwrites the code with
            // LOCAL_PROCESS_ERROR and a fixed message; data keeps whatever was copied before the
            // failure.
            reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            reqResult.message = "请求处理失败";
            ex.printStackTrace();
        }
        return batchCustomerInfos;
    }

    /*
       获取预警客户列表
   */
    public void getWarningList(final int warningType, final int filterType, final int offset, final int limit,
                               final OnResultHandler<List<CustomerAnalysis>> handler) {
        // The body is built before the try, so the request goes out even if a put below fails; a
        // failed put is only printed and that key is missing from the body.
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            requestObj.put("offset", offset);
            requestObj.put("limit", limit);
            requestObj.put("warningType", warningType);
            requestObj.put("filterType", filterType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns at once; the post and the handler callback both run later on a thread-pool
        // worker.
        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "warning/list", requestObj.toString(), handler);
    }

    /*
     @summary    我的客户列表
     @param customerType
     @param offset  起始条目下标
     @param limit   返回条目数
     */
    public void getMyCustomers(final int customerType, final int offset, final int limit,
                               final OnResultHandler<List<CustomerItemInfo>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // customerType, offset and limit are sent as given with no range check, so paging is
            // up to the caller; offset 20 with limit 10 asks for items 20 to 29.
            requestObj.put("customerType", customerType);
            requestObj.put("offset", offset);
            requestObj.put("limit", limit);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "mine/list", requestObj.toString(), handler);
    }

    /*
      @summary    其它客户列表
     @param offset  起始条目下标
     @param limit   返回条目数
      */
    public void getOtherCustomers(final int offset, final int limit, final OnResultHandler<List<CustomerItemInfo>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            // Same paging pair as getMyCustomers, without a customer type.
            requestObj.put("offset", offset);
            requestObj.put("limit", limit);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "others/list", requestObj.toString(), handler);
    }

    /*
        @summary    手动合并客户
   */
    public void mergeCustomers(final int srcCustomerId, final int dstCustomerId, ReqResult reqResult) {
        // Here a failure while building the body is caught together with network failures and
        // reported through reqResult as LOCAL_PROCESS_ERROR.
        try {
            JSONObject requestObj = AppUtils.buildClientInfo();
            requestObj.put("srcCustomerId", srcCustomerId);
            requestObj.put("dstCustomerId", dstCustomerId);

            ReqResult tmpReqResult = AppUtils.parseResult(HttpUtils.postJson(ServerConfig.customerApiUrl +
                    "merge", requestObj.toString()));
            // Only code and message are copied; reqResult.data is left as the caller set it.
            reqResult.code = tmpReqResult.code;
            reqResult.message = tmpReqResult.message;
        } catch (Exception ex) {
            reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            reqResult.message = "请求处理失败";
            ex.printStackTrace();
        }
    }

    /*
    @summary    获取单个主客户的同行客户列表
    @param customerId
*/
    public void getAccompanyCustomers(final int customerId, final OnResultHandler<List<CustomerItemInfo>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "one/accompany",
                requestObj.toString(), handler);
    }

    /*
        @summary    退回客户
   */
    public void returnCustomer(final int customerId, ReqResult reqResult) {
        try {
            JSONObject requestObj = AppUtils.buildClientInfo();
            requestObj.put("customerId", customerId);

            ReqResult tmpReqResult = AppUtils.parseResult(HttpUtils.postJson(ServerConfig.customerApiUrl + "return",
                    requestObj.toString()));
            // Same synchronous pattern as mergeCustomers: the caller's ReqResult gets code and
            // message, and data is untouched.
            reqResult.code = tmpReqResult.code;
            reqResult.message = tmpReqResult.message;
        } catch (Exception ex) {
            reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            reqResult.message = "请求处理失败";
            ex.printStackTrace();
        }
    }

    /*
       @summary    修改客户等级和状态
       @param customerId
       @param customerGrade
       @param customerStatus
   */
    public void modifyGradeAndStatus(final int customerId, final String customerGrade,
                                     final String customerStatus,
                                     final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            requestObj.put("customerId", customerId);
            // org.json drops a key when put is given null, so a null grade or status is sent as a
            // missing field rather than a JSON null.
            requestObj.put("customerGrade", customerGrade);
            requestObj.put("customerStatus", customerStatus);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "modifyGradeAndStatus",
                requestObj.toString(), handler);
    }

    /*
        @summary    添加同行客户
   */
    public void addAccompanyCustomers(final int customerId, final List<CustomerServiceLog> serviceLogs,
                                      final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);

            JSONArray serviceLogArray = new JSONArray();
            // Each service log is serialised by its own toJSONObject in list order; an empty list
            // sends an empty array. A null list throws NullPointerException to the caller, because
            // only JSONException is caught.
            for (CustomerServiceLog log : serviceLogs) {
                serviceLogArray.put(log.toJSONObject());
            }
            requestObj.put("serviceLogs", serviceLogArray);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "addAccompanyCustomers",
                requestObj.toString(), handler);
    }

    /*
        @summary 修改用户驾驶相关信息
    */
    public void updateDriveInfo(CustomerDriveInfo customerDriveInfo,
                                final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // customerDriveInfo must be non-null: a getter call on null throws
            // NullPointerException, which the JSONException catch does not stop.
            requestObj.put("customerId", customerDriveInfo.getCustomerId());
            requestObj.put("driveLicense", customerDriveInfo.getDriveLicense());
            requestObj.put("testDriveProtocol", customerDriveInfo.getTestDriveProtocol());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "drive/update",
                requestObj.toString(), handler);
    }

    /*
        @summary 修改用户偏好
    */
    public void modifyPreference(CustomerPreferenceDto customerPreference,
                                 final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // The whole preference object goes under one key. Because Exception is caught, a
            // failure in getJsonObject is only printed, and the request is posted without
            // customerPreference.
            requestObj.put("customerPreference", customerPreference.getJsonObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.postJsonAsync(
                ServerConfig.customerApiUrl + "modify",
                requestObj.toString(), handler);
    }

    /*
      @summary 添加试驾行程
     */
    public void addTestDriveRecord(TestDriveRecord testDriveRecord,
                                   final OnResultHandler<TestDriveRecord> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // Only the customer id and the three track identifiers are sent here;
            // uploadTestDriveRecord sends these plus distance, time, top speed and date.
            requestObj.put("customerId", testDriveRecord.getCustomerId());
            requestObj.put("amapTrackId", testDriveRecord.getAmapTrackId());
            requestObj.put("amapServiceId", testDriveRecord.getAmapServiceId());
            requestObj.put("amapTerminalId", testDriveRecord.getAmapTerminalId());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The handler here is typed for a TestDriveRecord reply, while uploadTestDriveRecord's
        // handler takes a String.
        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "testDriveRecord/add",
                requestObj.toString(), handler);
    }

    /*
        电话自动建档
    */
    public void createCustomerFromCall(final String mobilePhoneNum, final OnResultHandler<CustomerItemInfo> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            // The parameter mobilePhoneNum is sent under the key mobilePhone, the same key
            // createCustomerManually uses.
            requestObj.put("mobilePhone", mobilePhoneNum);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "autoCreateCustomerFromCall",
                requestObj.toString(), handler);
    }

    /*
        @summary    获取某个wechatId的微信来往记录
     */
    public void getWechatRecords(final String wechatDate, final String customerWechatId, final OnResultHandler<List<WechatRecord>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            // Both values go out as the strings the caller passes; nothing here checks the date
            // text, and a null value drops its key.
            requestObj.put("wechatDate", wechatDate);
            requestObj.put("customerWechatId", customerWechatId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "wechat/records",
                requestObj.toString(), handler);
    }

    /*
        @summary    删除同行客户
 */
    public void removeAccompanyCustomer(final int mainCustomerId, final int accompanyCustomerId, OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("mainCustomerId", mainCustomerId);
            requestObj.put("accompanyCustomerId", accompanyCustomerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "removeAccompanyCustomer",
                requestObj.toString(), handler);
    }

    /*
        @summary    标记处理结果
*/
    public void markResult(final int customerId, final int newType, ReqResult reqResult) {
        // Synchronous like mergeCustomers; newType is sent as given and only code and message
        // reach reqResult.
        try {
            JSONObject requestObj = AppUtils.buildClientInfo();
            requestObj.put("customerId", customerId);
            requestObj.put("newType", newType);

            ReqResult tmpReqResult = AppUtils.parseResult(HttpUtils.postJson(ServerConfig.customerApiUrl + "markResult",
                    requestObj.toString()));
            reqResult.code = tmpReqResult.code;
            reqResult.message = tmpReqResult.message;
        } catch (Exception ex) {
            reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            reqResult.message = "请求处理失败";
            ex.printStackTrace();
        }
    }

    /*
      @summary    忽略预警
     */
    public void ignoreWarning(final int customerId, final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // Exception rather than JSONException is caught here, so any failure while adding the
            // id is printed and the request still goes out.
            requestObj.put("customerId", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.postJsonAsync(
                ServerConfig.customerApiUrl + "warning/ignore",
                requestObj.toString(), handler);
    }

    /*
        @summary    将客户标记为战败
*/
    public void markFailed(final int customerId, final String failedReasonType, final String failedReasonBrand,
                           final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // A null reason type or brand makes org.json drop that key, so the server sees it as
            // absent.
            requestObj.put("customerId", customerId);
            requestObj.put("failedReasonType", failedReasonType);
            requestObj.put("failedReasonBrand", failedReasonBrand);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "markFailed",
                requestObj.toString(), handler);
    }

    /*
        上传试驾里程
    */
    public void uploadTestDriveRecord(final TestDriveRecord testDriveRecord,
                                      final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            requestObj.put("customerId", testDriveRecord.getCustomerId());
            requestObj.put("amapTrackId", testDriveRecord.getAmapTrackId());
            requestObj.put("amapServiceId", testDriveRecord.getAmapServiceId());
            requestObj.put("amapTerminalId", testDriveRecord.getAmapTerminalId());
            requestObj.put("amapDistance", testDriveRecord.getAmapDistance());
            requestObj.put("amapTime", testDriveRecord.getAmapTime());
            requestObj.put("amapMaxSpeed", testDriveRecord.getAmapMaxSpeed());
            // The date from getTestDriveDate is sent under strTestDriveDate. If any getter or put
            // above throws, the catch stops the sequence there, so every later key is missing from
            // the body that is still posted.
            requestObj.put("strTestDriveDate", testDriveRecord.getTestDriveDate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "testDriveRecord/upload",
                requestObj.toString(), handler);
    }

    /*
       @summary 手动新建客户
    */
    public void createCustomerManually(String mobilePhone, String wechat, OnResultHandler<CustomerItemInfo> onResultHandler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            // A null wechat or mobilePhone makes org.json omit that key from the body.
            requestObj.put("mobilePhone", mobilePhone);
            requestObj.put("wechat", wechat);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "createCustomerManual",
                requestObj.toString(), onResultHandler);
    }

    /*
        @summary    分配销售顾问
*/
    public void assignSales(final int customerId, final int salesId,
                            final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();
        try {
            requestObj.put("customerId", customerId);
            // Both ids are sent as plain ints; nothing here checks that either refers to an
            // existing record.
            requestObj.put("salesId", salesId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "assign",
                requestObj.toString(), handler);
    }

    /*
    生命线
*/
    public void getTrail(final int customerId, final OnResultHandler<List<CustomerTrail>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            // This and the lookup methods after it send only the customer id; they differ just in
            // path and in the handler's declared reply type.
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "trail",
                requestObj.toString(), handler);
    }

    /*
    试驾详情
    */
    public void getTestDriveRecord(final int customerId, final OnResultHandler<TestDriveRecord> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "testDriveRecord/detail",
                requestObj.toString(), handler);
    }

    /*
    试驾记录列表
    */
    public void getTestDriveRecords(final int customerId, final OnResultHandler<List<TestDriveRecord>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "testDriveRecord/list",
                requestObj.toString(), handler);
    }

    /*
        @summary 获取用户驾驶相关信息
    */
    public void getDriveInfo(final int customerId, final OnResultHandler<CustomerDriveInfo> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "drive/info",
                requestObj.toString(), handler);
    }

    /*
        @summary 获取用户基本信息
    */
    public void getBasicInfo(final int customerId, final OnResultHandler<CustomerItemInfo> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "basic/info",
                requestObj.toString(), handler);
    }

    /*
        @summary 查询用户偏好信息
    */
    public void getPreferences(final int customerId, final OnResultHandler<CustomerPreferenceDto> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "preferences",
                requestObj.toString(), handler);
    }

    /*
    @summary    获取同行客户的主客户
    @param customerId
*/
    public void getMainCustomer(final int customerId, final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The handler receives the reply as a String, while the other single-customer lookups
        // declare model types.
        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "main",
                requestObj.toString(), handler);
    }

    /*
        @summary    领取客户
   */
    public void receiveCustomer(final int customerId, final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            requestObj.put("customerId", customerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.customerApiUrl + "receive",
                requestObj.toString(), handler);
    }
}
