/*
 * Calls to the batch API for handling the doubtful customers of one batch: fetching them as
 * service logs, assigning and receiving accompany customers along with the batch's logs, and
 * setting a customer's invalid type. Each method puts its fields onto the client info JSON from
 * AppUtils, posts it with HttpUtils.postJson and waits for the returned string. It then parses
 * that string with AppUtils.parseResult and copies the code and message into the caller's
 * ReqResult. Any exception, from building, sending or parsing, is caught and reported as
 * LOCAL_PROCESS_ERROR, so callers check the ReqResult instead of catching. Only the fetch returns
 * data.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户服务相关接口：获取同批次的可疑客户，分配陪访客户，领取陪访客户，设置客户有效性
 */
public class CustomerServiceApi {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static CustomerServiceApi instance;
    public static CustomerServiceApi getInstance(){
        if(instance == null){
            instance = new CustomerServiceApi();
        }
        return instance;
    }

    /**
     * 获取同一批次的可疑客户
     * @param batchId 批次id
     * @param result 存储返回的code与message
     * @return 可疑客户的服务记录，如果没有或获取失败，返回空列表
     */
    public List<CustomerServiceLog> fetchDoubtfulCustomers(String batchId, ReqResult result) {
        // Created before the try, so the caller gets an empty list, never null, on a failure or a
        // non-success code.
        List<CustomerServiceLog> logs = new ArrayList<>();
        try {
            JSONObject object = AppUtils.buildClientInfo();
            object.put("batchId", batchId);
            // 3、发送json字符串
            String res = HttpUtils.postJson(ServerConfig.BATCH_API_URL + "doubtfulSameBatchCustomers",
                    object.toString());

            // 4、解析请求结果
            ReqResult res_result = AppUtils.parseResult(res);
            result.code = res_result.code;
            result.message = res_result.message;
            // Unlike the other methods here, data is copied too, so the caller also receives the
            // raw JSON array text.
            result.data = res_result.data;

            // 5、解析json数据
            String data = result.data;
            // A non-success code or blank data leaves the list empty, and the server's code and
            // message stay in result.
            if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                if (!StringUtils.isBlank(data)) {
                    JSONArray array = new JSONArray(data);
                    int size = array.length();
                    // Every element must be a JSON object. A non-object element throws, and the
                    // catch then reports a local error while the logs added before it stay in the
                    // returned list.
                    for(int i = 0 ; i < size ;i++ ){
                        CustomerServiceLog log = new CustomerServiceLog(array.getJSONObject(i));
                        logs.add(log);
                    }
                }
            }
        } catch (Exception e) {
            // result must be non-null, because no substitute is made as in checkVersion; a null
            // one throws at the copy above and again here, out of the method. This overwrites any
            // server code already copied.
            result.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            result.message = "\u8bf7\u6c42\u5904\u7406\u5931\u8d25";
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * 分配陪访客户，请求中携带本批次的所有服务记录
     * @param salesId  销售id
     * @param customerId  客户id
     * @param batchId  批次id
     * @param logs 所有服务记录
     * @param result 返回的结果
     */
    public void assignWithAccompanyCustomers(int salesId, int customerId,String batchId, List<CustomerServiceLog> logs,
                                                ReqResult result){
        try {
            JSONObject object = AppUtils.buildClientInfo();
            // batchId is sent as given, and a null one is simply not added by JSONObject.put.
            object.put("batchId", batchId);
            object.put("customerId",customerId);
            object.put("salesId",salesId);
            //放入所有的服务记录
            JSONArray array = new JSONArray();
            // logs must be non-null. Each log is serialized with toJSONObject in list order and
            // sent as serviceLogs, so an empty list sends an empty array.
            for(CustomerServiceLog log : logs){
                array.put(log.toJSONObject());
            }
            object.put("serviceLogs",array);
            // 3、发送json字符串
            String res = HttpUtils.postJson(ServerConfig.BATCH_API_URL + "assignWithAccompanyCustomers",
                    object.toString());
            // 4、解析请求结果
            ReqResult res_result = AppUtils.parseResult(res);
            // Only the code and message are kept, and the reply's data is discarded.
            result.code = res_result.code;
            result.message = res_result.message;
        } catch (Exception e) {
            // Here and in the methods below, a failure message replaces whatever the server
            // returned.
            result.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            result.message = "\u8bf7\u6c42\u5904\u7406\u5931\u8d25";
            e.printStackTrace();
        }
    }

    /**
     * 领取陪访客户
     * @param customerId 客户id
     * @param batchId 批次id
     * @param logs 领取的服务记录
     * @param res 返回的结果
     */
    public void receiveWithAccompanyCustomers(int customerId,String batchId,List<CustomerServiceLog> logs,ReqResult res){
        try{
            JSONObject object = AppUtils.buildClientInfo();
            object.put("batchId",batchId);
            object.put("customerId",customerId);
            // Builds the same serviceLogs array as the assign call, but the request carries no
            // salesId.
            JSONArray array = new JSONArray();
            for(CustomerServiceLog log : logs){
                array.put(log.toJSONObject());
            }
            object.put("serviceLogs",array);
            String result = HttpUtils.postJson(ServerConfig.BATCH_API_URL + "receiveWithAccompanyCustomers",
                    object.toString());
            ReqResult temp = AppUtils.parseResult(result);
            res.code = temp.code;
            res.message = temp.message;
        } catch (Exception e) {
            res.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            res.message = "\u8bf7\u6c42\u5904\u7406\u5931\u8d25";
            e.printStackTrace();
        }
    }

    /**
     * 修改可疑客户的有效性
     * @param batchId 批次id
     * @param customerId 修改有效性的客户的id
     * @param invalidType 有效性类型
     * @param res 返回的结果
     */
    public void setCustomerInvalid(String batchId, int customerId,int invalidType,ReqResult res){
        try{
            JSONObject object = AppUtils.buildClientInfo();
            object.put("batchId",batchId);
            object.put("customerId",customerId);
            // invalidType is passed through with no range check, so its meaning is decided by the
            // server.
            object.put("invalidType",invalidType);
            String result = HttpUtils.postJson(ServerConfig.BATCH_API_URL + "setCustomerInvalid",
                    object.toString());
            ReqResult temp = AppUtils.parseResult(result);
            res.code = temp.code;
            res.message = temp.message;
        }catch(Exception e){
            res.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            res.message = "\u8bf7\u6c42\u5904\u7406\u5931\u8d25";
            e.printStackTrace();
        }

    }
}
