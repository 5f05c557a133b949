/*
 * Wraps three general requests to the common API address: a version check that posts the client
 * info plus the app's version name and code and waits for the reply, and two asynchronous calls,
 * for the work phone and for an image upload, that hand parsing to an OnResultHandler. The shared
 * singleton keeps no request state, and each call builds its own JSON from
 * AppUtils.buildClientInfo.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.Version;
import com.dramerix.camadvisor.model.WorkPhone;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：与通用型网络请求相关的操作</p>
 */
public class CommonApi {

    /**
     * Created on the first getInstance call, after which every call returns the same object.
     */
    private static CommonApi instance;
    private final String uploadUrl = ServerConfig.COMMON_API_URL + "image/upload";
    private static final String versionUrl = ServerConfig.COMMON_API_URL + "version";

    public static CommonApi getInstance(){
        if(instance == null){
            instance = new CommonApi();
        }
        return instance;
    }

    /**
     * 检查版本信息
     * @return 如果获取失败，返回null
     */
    public Version checkVersion(ReqResult reqResult){
        // Callers may pass null when they don't need the code and message; a local ReqResult then
        // absorbs them so the field writes below don't throw.
        if(reqResult == null){
            reqResult = new ReqResult();
        }

        // 1、获取客户端信息
        JSONObject object = AppUtils.buildClientInfo();
        // A JSONException while adding the version fields is only printed, and the request still
        // goes out with whichever fields were added.
        try {
            object.put("clientType", 0);
            object.put("versionName", AppUtils.getVersionNameOrNull());
            object.put("versionCode", AppUtils.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 2、转化成json字符串
        String json = object.toString();
        // 3、发送json字符串
        String res = HttpUtils.postJson(versionUrl, json);
        try{
            // 4、解析请求结果
            ReqResult res_result = AppUtils.parseResult(res);
            reqResult.code = res_result.code;
            reqResult.message = res_result.message;
            // 5、解析json数据
            String data = res_result.data;
            // Null comes back both for a non-success code and for success with blank data, so
            // callers must read reqResult.code to tell these apart.
            if (ResultCode.SUCCESS.getCode().equals(res_result.code)) {
                if (!StringUtils.isBlank(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    return new Version(jsonObject);
                }
            }
        }catch(JSONException ex){
            Logger.logError("checkVersion","checkVersion: " + ex.toString());
            // A parse failure overwrites the server code copied above with a local processing
            // error.
            reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
            reqResult.message = "\u8fd4\u56de\u7ed3\u679c\u89e3\u6790\u5931\u8d25";
        }
        return null;
    }

    /**
     * 请求工作电话
     * @param message handler里面将自动解析，得到一个WorkPhone类型的对象
     */
    public void getWorkPhone(OnResultHandler<WorkPhone> message){
        JSONObject object = AppUtils.buildClientInfo();
        HttpUtils.postJsonAsync(ServerConfig.COMMON_API_URL + "workPhone",object.toString(),message);
    }

    /**
     * 上传图片
     * @param image 文件
     * @param message handler将自动解析服务器返回的结果，得到一个string
     */
    public void uploadImage(File image, OnResultHandler<String> message){
        // The file goes out under the form field name image, and the handler receives the parsed
        // data as a String.
        HttpUtils.uploadFileAsync(uploadUrl,"image",image,message);
    }
}
