/*
 * Callback base for asynchronous HTTP calls. onResponse reads the body as UTF-8, decodes it into a
 * ResultData with a Gson adapter built from ResultDataAdapter.FACTORY, and routes it to doSuccess
 * or doFailure. doSuccess serializes the data field back to JSON and converts it to the class or
 * generic Type given at construction before calling onSuccess, and any error there becomes a
 * failure with code -1. doFailure signs the user out and returns to the login screen for token,
 * permission, missing-user and forbidden codes, then calls onFail. Both callbacks are posted to
 * the main looper unless a subclass makes onMainHandler return false.
 */
package com.dramerix.camadvisor.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.dramerix.camadvisor.ActivityStack;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.ui.ActivityLogin;
import com.dramerix.camadvisor.ui.BaseActivity;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.JsonUtils;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.ResultDataAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;

public abstract class OnResultHandler<DataType> {

    private Handler mMainHandler;
    private Gson mGson;
    private TypeAdapter<ResultData> mAdapter;
    private static String TAG = "HttpImpl";
    /**
     * Only one of mClaz and mType is set, by whichever constructor ran, and doSuccess uses mType
     * whenever it is non-null.
     */
    private Class mClaz;
    private Type mType;//泛型类型（如List<>）时使用

    public OnResultHandler(Class claz) {

        // Bound to the main looper, so the handler can be built on a background thread and still
        // deliver callbacks on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        this.mClaz = claz;
        mGson = buildGson();
        // Fetched once per handler and reused by every onResponse call.
        mAdapter = mGson.getAdapter(ResultData.class);

    }
    public OnResultHandler(Type type) {

        mMainHandler = new Handler(Looper.getMainLooper());
        this.mType = type;
        mGson = buildGson();
        mAdapter = mGson.getAdapter(ResultData.class);

    }

    private Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering this factory makes ResultData reads go through ResultDataAdapter rather than
        // Gson's default reflection.
        gsonBuilder.registerTypeAdapterFactory(ResultDataAdapter.FACTORY);
        return gsonBuilder.create();
    }


    public void doFailure(final ResultData resultData) {

        Logger.logDebug(TAG, "doFailure: " + JsonUtils.toJson(resultData));
        //处理token出错情况
        if (ResultCode.ERROR_TOKEN.getCode().equals(resultData.code)
                || ResultCode.NO_PERMISSION.getCode().equals(resultData.code)
                || ResultCode.USER_NOT_EXIST.getCode().equals(resultData.code)
                || ResultCode.USER_FORBID.getCode().equals(resultData.code)) {

            //退出登陆
            UserSession.clearUser();
            //当前不在登录页时跳转到登录页
            if (!(BaseActivity.current instanceof ActivityLogin)) {
                // This runs on whichever thread called doFailure, before any posting. It uses
                // BaseActivity.current as the context and finishes every other activity except the
                // login one.
                Intent intent = new Intent(BaseActivity.current, ActivityLogin.class);
                BaseActivity.current.startActivity(intent);
                ActivityStack.getInstance().finishAllExcept(ActivityLogin.class);
            }

        }

        // When onMainHandler returns false, onFail runs at once on the caller's thread.
        // String.valueOf turns a null message into the text null.
        if (!onMainHandler()) {
            onFail(resultData.code, String.valueOf(resultData.message));
            return;
        }
        if (mMainHandler != null) {
            // Wrapping the call in a SafeTask means an exception from onFail is printed instead of
            // escaping the main looper.
            mMainHandler.post(new SafeTask<ResultData>(resultData) {
                @Override
                void execute() {
                    onFail(data.code, String.valueOf(data.message));
                }
            });
        }
    }

    public void doSuccess(final ResultData resultData) {

        Logger.logDebug(TAG, "doSuccess: " + JsonUtils.toJson(resultData));
        if (!onMainHandler()) {
            try {
                String data2Json = JsonUtils.toJson(resultData.data);
                // The target is read from the JSON of the data field, using fromJsonType with the
                // generic Type when one was given, for example a List type, and fromJson with the
                // class otherwise. The cast to DataType is unchecked.
                onSuccess((DataType) (mType != null ? JsonUtils.fromJsonType(data2Json, mType) : JsonUtils.fromJson(data2Json, mClaz)));
            } catch (Exception e) {
                e.printStackTrace();
                // Both a conversion error and an exception thrown by onSuccess end here as code
                // -1. A null exception message reaches onFail as the text null.
                doFailure(new ResultData("-1", e.getMessage()));
            }
            return;
        }
        if (mMainHandler != null) {
            mMainHandler.post(new SafeTask<ResultData>(resultData) {
                @Override
                void execute() {
                    try {
                        String data2Json = JsonUtils.toJson(data.data);
                        onSuccess((DataType) (mType != null ? JsonUtils.fromJsonType(data2Json, mType) : JsonUtils.fromJson(data2Json, mClaz)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Calling doFailure from inside the posted task posts onFail again, so it
                        // runs in a later main-looper message.
                        doFailure(new ResultData("-1", e.getMessage()));
                    }
                }

            });
        }
    }

    protected abstract void onFail(String code, String msg);

    /**
     * The default is true; overriding it to return false delivers both callbacks on the thread
     * that handles the response.
     */
    protected boolean onMainHandler() {
        return true;
    }

    protected abstract void onSuccess(DataType data);

    public void onResponse(HttpResponse response) {

        InputStream resStream = null;
        try {
            resStream = response.getEntity().getContent();


            BufferedReader reader = new BufferedReader(new InputStreamReader(resStream, "utf-8"));

            int status = response.getStatusLine().getStatusCode();
            // Only status 200 is parsed. Any other status, such as 404, becomes a failure with the
            // message fail:statusCode=404, and the body is not read.
            if (status == 200) {
                JsonReader jsonReader = mGson.newJsonReader(reader);
                ResultData result = mAdapter.read(jsonReader);

                // A failed result keeps the server's own code, so token-related codes reach the
                // logout handling in doFailure.
                if (result != null && result.isSuccess()) {
                    doSuccess(result);
                    Logger.logDebug("POST", "SUCCESS RESULT: " + result);
                } else {
                    Logger.logDebug("POST", "FAILED RESULT: result is null");
                    doFailure(result != null ? result : new ResultData("-1", "result is null"));
                }

            } else {
                Logger.logDebug("POST", "FAILED RESULT: failed code is " + status);
                doFailure(new ResultData("-1", "fail:statusCode=" + status));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Read, decode and callback errors all become a code -1 failure.
            doFailure(new ResultData("-1", e.getMessage()));
        } finally {
            // The stream is closed on every path once getContent has returned it, including after
            // an exception.
            if (resStream != null) {
                try {
                    resStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An inner class, so execute can call the enclosing handler's onFail, onSuccess and doFailure.
     * It carries one value into the posted Runnable and only prints any exception that execute
     * throws.
     */
    abstract class SafeTask<T> implements Runnable {

        T data;

        public SafeTask(T d) {
            this.data = d;
        }

        abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
