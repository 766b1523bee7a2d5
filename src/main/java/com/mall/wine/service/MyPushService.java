/*
 * Runs push-id bind and unbind calls off the main thread each time the service is started with an
 * intent. onStart copies the reqType, key and server_url extras into fields, then bindPushId
 * copies them again and starts a thread that picks the call by reqType. Binding reads the login
 * key and push id from the session preferences, while unbinding uses the key and server address
 * from the intent.
 */
package com.mall.wine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mall.wine.http.request.PushRequest;
import com.mall.wine.http.response.PushResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.ui.application.WineApplication;

public class MyPushService extends Service {
    private PushRequest pushRequest;
    /**
     * Last reply from either call; it is written from worker threads and only logged.
     */
    private PushResponse pushResponse;
    public static final String BIND_PUSH_ID = "bind_push_id";
    public static final String UN_BIND_PUSH_ID = "un_bind_push_id";

    // 请求类型，是绑定push_id还是解除绑定
    public String reqType = "";
    private SessionPreference sessionPreference;
    private String key;
    private String serverUrl;

    @Override
    public void onCreate() {
        Log.e("PushService", "Wine PushService start");
        super.onCreate();
        pushRequest = new PushRequest();
        pushResponse = null;
        sessionPreference = new SessionPreference(WineApplication.getApplicationInstance());
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent skips the request, and the fields keep the values from the previous start.
        if(intent!=null){
            reqType = intent.getStringExtra("reqType");
            key = intent.getStringExtra("key");
            serverUrl = intent.getStringExtra("server_url");
            bindPushId();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("PushService", "Wine PushService onDestroy");
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only used through start
        // calls.
        return null;
    }
    private void bindPushId(){
        // The thread uses this start's values; a later start of the service overwrites the fields.
        final String reqType = this.reqType;
        final String key = this.key;
        final String serverUrl = this.serverUrl;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Any other reqType, including null from a missing extra, makes the thread do
                // nothing.
                if(BIND_PUSH_ID.equals(reqType)){
                    pushResponse = pushRequest.pushReq(sessionPreference.getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY), sessionPreference.getString(SessionPreference.SessionPreferenceType.PUSH_REGISTER_ID));
                    Log.e("PushService", "response="+(pushResponse == null ? null : pushResponse.code+pushResponse.datas));
                }else if(UN_BIND_PUSH_ID.equals(reqType)){
                    // Uses the key and server address from the intent, not the ones stored in
                    // preferences.
                    pushResponse = pushRequest.pushLogoutReq(key, serverUrl);
                    Log.e("PushService", "response="+(pushResponse == null ? null : pushResponse.code+pushResponse.datas));
                }
                
            }
        }).start();
    }

}
