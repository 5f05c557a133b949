// Stand-in for the Getui push SDK's PushManager: starts the push service, keeps the receiving service and a per-install client id, and hands messages to the receiving service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /**
     * Records the service that receives messages and tells it the client id.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        intentServiceClass = intentService;
        // Here the client id reaches the new service at once, on the calling thread, while the
        // Getui SDK calls onReceiveClientId later, once its push service has registered with the
        // server.
        newIntentService(context).onReceiveClientId(context, getClientid(context));
    }

    /**
     * A client id made once per install and kept in the "igexin" preferences.
     */
    public synchronized String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String clientId = preferences.getString("clientid", null);
        // The Getui SDK gets the client id from its server and gives null until then, while this
        // stub makes one locally on first call, so it never returns null.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", clientId).commit();
        }
        return clientId;
    }

    /**
     * Stand-in only: a transparent message arrives with this payload. It goes to
     * onReceiveMessageData of the service given to registerPushIntentService, on the calling
     * thread; without one it is dropped.
     */
    public void deliverTransmitMessage(Context context, byte[] payload) {
        if (intentServiceClass == null) {
            Log.w("PushManager", "no push intent service registered, message dropped");
            return;
        }
        newIntentService(context).onReceiveMessageData(context, new GTTransmitMessage(payload));
    }

    private GTIntentService newIntentService(Context context) {
        try {
            GTIntentService service = intentServiceClass.newInstance();
            service.attachContext(context.getApplicationContext());
            return service;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + intentServiceClass, e);
        }
    }
}
