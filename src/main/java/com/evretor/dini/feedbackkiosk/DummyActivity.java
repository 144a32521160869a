/*
 * Decides where the app goes at start-up and refreshes the stored database version code on the
 * way. Screen size and the device's ANDROID_ID are recorded first. An empty saved username opens
 * LoginActivity. Otherwise the app ends on SubmitFeedbackActivity or TableSelectActivity, chosen
 * by isWithoutTables, on every path. That holds with no network, when the server check does not
 * return 1, and after the getDBVersionCode request succeeds or fails. The activity field and
 * sessionManager are shared by these steps, so initViews must set activity before initListeners
 * builds the helpers from it.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evretor.dini.feedbackkiosk.SuperClass.AppController;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.network.NetworkChecker;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;
import com.evretor.dini.feedbackkiosk.storage.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DummyActivity extends BaseActivity {

    private static String logTag = "Dini Feedback";
    /**
     * Set to this in initViews and used as the Context for intents, NetworkChecker and
     * AppPreferences. Until then it is null, so initListeners depends on initViews having run.
     */
    public Activity activity;
    private NetworkChecker networkChecker;
    private AppPreferences sessionManager;
    private String deviceId;

    /**
     * Posts the stored device id to getDBVersionCode and then always leaves this screen. The saved
     * version changes only when the status is success (case ignored) and DBVersionCode is present,
     * so a reply such as {"status":"fail"} keeps the old value. A DBVersionCode of "12" is stored
     * as the int 12.
     */
    private void fetchDbVersion() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("device_id", sessionManager.getDeviceId());
        } catch (JSONException e) {
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=getDBVersionCode", jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(logTag, response.toString());
                        try {
                            String status = "";
                            // A reply without a status key leaves status empty, which matches no
                            // branch, so nothing is stored.
                            if (response.has("status")) {
                                status = response.getString("status");
                            }
                            if (status.equalsIgnoreCase("success")) {
                                if (response.has("DBVersionCode")) {
                                    sessionManager.setCurrentDbVersion(Integer.parseInt(response.getString("DBVersionCode")));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without a new version the stored one stays, as when the server is unreachable.
                        if (isWithoutTables) {
                            Intent intent = new Intent(activity, SubmitFeedbackActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(activity, TableSelectActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whether a timeout or an HTTP error code, is only logged and
                // then routed exactly like a success, so a failed version check never blocks the
                // start-up.
                Log.d(logTag, error.toString());
                if (isWithoutTables) {
                    Intent intent = new Intent(activity, SubmitFeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(activity, TableSelectActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Basic authentication from the saved credentials. They are joined as
                // username:password and Base64 encoded with NO_WRAP, so no line break ends up
                // inside the header value.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Basic " + Base64.encodeToString
                        (String.format("%s:%s", sessionManager.getUsername(), sessionManager.getPassword()).getBytes(), Base64.NO_WRAP));
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "json_obj_req");
    }

    /**
     * Stores the display size in ScreenMetrics in portrait terms, whatever the rotation. A
     * 1920x1080 landscape reading gives height 1920 and width 1080, and so does a 1080x1920
     * portrait one. Equal sides take the else branch with the same result.
     */
    private void storeScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The longer side is kept as height, the shorter one as width
        int width = 0;
        int height = 0;
        if (size.x > size.y) {
            height = size.x;
            width = size.y;
        } else {
            height = size.y;
            width = size.x;
        }
        ScreenMetrics.screenHeight = height;
        ScreenMetrics.screenWidth = width;
        System.out.println(ScreenMetrics.screenHeight + " hei x wid " + ScreenMetrics.screenWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_dummy);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        activity = this;
        // Runs after activity is assigned, although storeScreenSize itself only needs the window
        // manager.
        storeScreenSize();
    }

    @Override
    public void initListeners() {
        networkChecker = new NetworkChecker(activity);
        sessionManager = new AppPreferences(activity);
        // ANDROID_ID is written to the preferences on every start, so fetchDbVersion here and
        // LoginActivity's requests can send it as device_id.
        deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        sessionManager.setDeviceId(deviceId);
        // LoginActivity saves a username only after a success reply, so an empty one sends the
        // user to log in.
        if(!sessionManager.getUsername().isEmpty()) {
            if (networkChecker.isNetworkConnected()) {
                // checkServerStatus runs on a new thread. Only a result of 1 leads to
                // fetchDbVersion, and any other value goes straight to the next screen. In that
                // case startActivity and finish are called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(networkChecker.checkServerStatus() == 1) {
                            fetchDbVersion();
                        } else {
                            if (isWithoutTables) {
                                Intent intent = new Intent(activity, SubmitFeedbackActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(activity, TableSelectActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }).start();
            } else {
                if (isWithoutTables) {
                    Intent intent = new Intent(activity, SubmitFeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(activity, TableSelectActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initToolbar() {

    }
}
