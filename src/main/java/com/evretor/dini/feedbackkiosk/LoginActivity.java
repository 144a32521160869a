/*
 * Login and sign-up screen for the feedback kiosk, with two forms toggled by tabs. The login and
 * sign-up buttons validate their fields and run checkServerStatus on a worker thread. When it
 * returns 1, login or signUp posts a JSON request through Volley. Views that must change from
 * worker threads are handled through mainHandler: progress dialog, result dialogs and toasts. The
 * reply's status picks a dialog, a raw toast or, for a login success, saving the credentials and
 * restaurant data before moving on. initViews binds the views and the progress dialog, and
 * initListeners creates the helpers and mainHandler. The click handlers in initData use all of
 * these, so those two must run first.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evretor.dini.feedbackkiosk.SuperClass.AppController;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.network.NetworkChecker;
import com.evretor.dini.feedbackkiosk.storage.AppPreferences;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static String logTag = "Dini Feedback";
    public Activity activity;
    private Button loginButton,signUpButton;
    private TextView signInTab,signUpTab;
    private RelativeLayout signUpForm,loginForm;
    private EditText usernameInput,passwordInput,signUpPasswordInput,nameInput,signUpEmailInput;
    private AppPreferences sessionManager;
    private NetworkChecker networkChecker;
    private ProgressDialog progressDialog;
    /**
     * Created in initListeners with the no-argument constructor, so it posts to the looper of the
     * thread that ran initListeners. Every dialog, toast and progress change started from a worker
     * thread goes through it. It is null before initListeners.
     */
    private Handler mainHandler;
    /**
     * Table count from the last successful login. It stays at its previous value, 0 at first, when
     * table_count or any field read before it is missing. A value of 0 or less sends the user to
     * TableCountInitialization.
     */
    private int tableCount = 0;
    private int timeoutMillis = 1000;

    /**
     * Builds and shows a cancelable dialog inside a posted runnable, so the worker threads started
     * in initData can call it. The dialog closes through its OK button or by cancelling.
     */
    private void showAlertDialog(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.setContentView(R.layout.dini_alert_dialog_layout);
                dialog.setCancelable(true);

                dialog.setTitle("Dini");

                TextView text = (TextView) dialog.findViewById(R.id.text);
                text.setText(message);
                text.setTypeface(regularFont);
                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Short toast posted through mainHandler. It shows the whole JSON reply when the status is
     * unknown or cannot be read, for example {"status":"error"}.
     */
    private void postToast(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called on a worker thread after checkServerStatus returned 1. It shows the progress dialog,
     * posts the trimmed restaurant name, email and password with the device id to
     * addNewRestaurant, and maps the reply's status to a dialog. Unlike login it sends no
     * Authorization header. Every parsed reply and every error dismisses the progress dialog.
     */
    private void signUp() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage("Verifying...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("restaurantName", nameInput.getText().toString().trim());
            jsonObj.put("clientEmail", signUpEmailInput.getText().toString().trim());
            jsonObj.put("clientPassword", signUpPasswordInput.getText().toString().trim());
            jsonObj.put("device_id", sessionManager.getDeviceId());
        } catch (JSONException e) {

        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=addNewRestaurant", jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            Log.i(logTag, response.toString());
                            // A reply without a status key keeps this empty, so it matches no
                            // branch and ends in the raw toast. Matching ignores case, so SUCCESS
                            // counts too.
                            String status = "";
                            if (response.has("status")) {
                                status = response.getString("status");
                            }
                            // Success takes two taps. This dialog cannot be cancelled, and its OK
                            // button opens showSignUpSuccess, whose own OK returns to the login
                            // form.
                            if (status.equalsIgnoreCase("success")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.dini_alert_dialog_layout);
                                        dialog.setCancelable(false);

                                        dialog.setTitle("Dini Feedback");

                                        TextView text = (TextView) dialog.findViewById(R.id.text);
                                        text.setText("Sign up success");
                                        text.setTypeface(regularFont);
                                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                showSignUpSuccess();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            } else if (status.equalsIgnoreCase("fail")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.dini_alert_dialog_layout);
                                        dialog.setCancelable(false);

                                        dialog.setTitle("Dini Feedback");

                                        TextView text = (TextView) dialog.findViewById(R.id.text);
                                        text.setText("Sign up failed");
                                        text.setTypeface(regularFont);
                                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            } else if(status.equalsIgnoreCase("used_mail_id")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.dini_alert_dialog_layout);
                                        dialog.setCancelable(false);

                                        dialog.setTitle("Dini Feedback");

                                        TextView text = (TextView) dialog.findViewById(R.id.text);
                                        text.setText("This email is already in use");
                                        text.setTypeface(regularFont);
                                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }  else {
                                postToast(response.toString());
                            }
                        } catch (JSONException e) {
                            postToast(response.toString());
                        }
                        // Handler posts run in order, so this dismissal runs after any result
                        // dialog posted above. The runnable is also reached after the
                        // JSONException toast.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed first. A message appears only when the error
                // carries an HTTP response with a body. Errors without one, such as a timeout or a
                // lost connection, close the progress dialog and show nothing.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // 404 and any code other than 400 show the raw body. 400 shows only the body's
                    // message field, so {"message":"Missing email"} shows "Missing email". A 400
                    // body that is not JSON or lacks message shows nothing, because
                    // extractJsonField then returns null.
                    switch (networkResponse.statusCode) {
                        case HttpURLConnection.HTTP_NOT_FOUND:

                            String responseBody = new String(networkResponse.data);
                            if (responseBody != null) {
                                showToastMessage(responseBody);
                            }
                            break;
                        // Error message on the response body
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            String responseString = new String(networkResponse.data);
                            String errorMessage = extractJsonField(responseString, "message");

                            if (errorMessage != null) {
                                showToastMessage(errorMessage);
                            }
                            break;
                        default:
                            String message = new String(networkResponse.data);

                            if (message != null) {
                                showToastMessage(message);
                            }
                            break;
                    }
                }
            }
        }) {
        };
        // 20000 ms initial timeout with Volley's default retry count and backoff multiplier. login
        // sets no policy and keeps the request's default.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same pattern as signUp against authenticateUser. It sends the trimmed username, password and
     * device_id in the body and the same credentials as a Basic Authorization header. A success
     * reply saves the session and opens the next screen. fail, pending_activation and
     * invalid_account each show their own dialog, and any other status is toasted raw.
     */
    private void login() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage("Verifying...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", usernameInput.getText().toString().trim());
            jsonObj.put("password", passwordInput.getText().toString().trim());
            jsonObj.put("device_id", sessionManager.getDeviceId());
        } catch (JSONException e) {
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=authenticateUser", jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            String status = "";
                            if (response.has("status")) {
                                status = response.getString("status");
                            }
                            if (status.equalsIgnoreCase("success")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Credentials are saved only here, after a success reply,
                                        // and DummyActivity treats a non-empty saved username as
                                        // logged in. The fields are read in order. A missing one
                                        // throws JSONException and skips every later assignment:
                                        // without restAddress, tableCount keeps its previous
                                        // value, but username, password, version and name are
                                        // already stored.
                                        try {
                                            sessionManager.setUsername(usernameInput.getText().toString().trim());
                                            sessionManager.setPassword(passwordInput.getText().toString().trim());
                                            sessionManager.setCurrentDbVersion(Integer.parseInt(response.getString("DBVersionCode")));
                                            sessionManager.setRestaurantName(response.getString("restName"));
                                            sessionManager.setRestaurantAddress(response.getString("restAddress"));
                                            tableCount = Integer.parseInt(response.getString("table_count"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Without tables, the feedback screen opens with
                                        // NO_HISTORY and this activity finishes. Otherwise
                                        // tableCount above 0 picks TableSelectActivity, and 0 or
                                        // less picks TableCountInitialization. Those two are
                                        // started without the flag and without finish, so the
                                        // login screen stays below them in the back stack.
                                        if (isWithoutTables) {
                                            Intent intent = new Intent(activity, SubmitFeedbackActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent;
                                            if(tableCount > 0) {
                                                intent = new Intent(activity, TableSelectActivity.class);
                                            } else {
                                                intent = new Intent(activity, TableCountInitialization.class);
                                            }
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else if (status.equalsIgnoreCase("fail")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.dini_alert_dialog_layout);
                                        dialog.setCancelable(false);

                                        dialog.setTitle("Dini Feedback");

                                        TextView text = (TextView) dialog.findViewById(R.id.text);
                                        text.setText("Login failed");
                                        text.setTypeface(regularFont);
                                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            } else if(status.equalsIgnoreCase("pending_activation")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.dini_alert_dialog_layout);
                                        dialog.setCancelable(false);

                                        dialog.setTitle("Dini Feedback");

                                        TextView text = (TextView) dialog.findViewById(R.id.text);
                                        text.setText(R.string.pending_validation_msg);
                                        text.setTypeface(regularFont);
                                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            } else if(status.equalsIgnoreCase("invalid_account")) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.dini_alert_dialog_layout);
                                        dialog.setCancelable(false);

                                        dialog.setTitle("Dini Feedback");

                                        TextView text = (TextView) dialog.findViewById(R.id.text);
                                        text.setText("Incorrect username or password");
                                        text.setTypeface(regularFont);
                                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            } else {
                                postToast(response.toString());
                            }
                        } catch (JSONException e) {
                            postToast(response.toString());
                        }
                        // Runs whichever branch was taken, including the JSONException toast, so a
                        // parsed reply never leaves the spinner showing.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as in signUp. Errors without a response body only close the
                // progress dialog.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        case HttpURLConnection.HTTP_NOT_FOUND:

                            String responseBody = new String(networkResponse.data);
                            if (responseBody != null) {
                                showToastMessage(responseBody);
                            }
                            break;
                        // Error message on the response body
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            String responseString = new String(networkResponse.data);
                            String errorMessage = extractJsonField(responseString, "message");

                            if (errorMessage != null) {
                                showToastMessage(errorMessage);
                            }
                            break;
                        default:
                            String message = new String(networkResponse.data);

                            if (message != null) {
                                showToastMessage(message);
                            }
                            break;
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Read from the input fields, not from sessionManager, because the credentials are
                // stored only after a success reply. The pair is formatted as username:password
                // and Base64 encoded with NO_WRAP, so the header stays on one line.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Basic " + Base64.encodeToString
                        (String.format("%s:%s", usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim()).getBytes(), Base64.NO_WRAP));
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Second dialog of a successful sign-up. It is reached only from the first dialog's OK click
     * and touches views directly. Its OK restores the login view exactly as the sign-in tab does:
     * login form visible, sign-up form gone, underline moved to the sign-in tab.
     */
    private void showSignUpSuccess() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dini_alert_dialog_layout);
        dialog.setCancelable(false);
        dialog.setTitle("Dini Feedback");
        TextView text = (TextView) dialog.findViewById(R.id.text);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.msg_dialog_layout);
        text.setText(R.string.sign_up_success_dialog);
        text.setTypeface(regularFont);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                signUpForm.setVisibility(View.GONE);
                loginForm.setVisibility(View.VISIBLE);
                signUpTab.setBackground(null);
                signInTab.setBackground(getResources().getDrawable(R.drawable.bottom_line_background));
            }
        });
        dialog.show();
    }

    /**
     * Returns the named field as text, or null when json is not a JSON object or lacks the field.
     * Android's org.json turns a non-string value into text, so {"message":404} gives "404". Parse
     * errors are only printed.
     */
    public String extractJsonField(String json, String fieldName) {
        String extractedValue = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            extractedValue = jsonObject.getString(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extractedValue;
    }

    /**
     * Long toast using activity as its context. The error listeners call it directly rather than
     * through mainHandler.
     */
    public void showToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        // The no-title feature must be requested before setContentView adds content, or Android
        // throws. Moving setContentView above this line breaks start-up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Every view, the fonts applied to them and the progress dialog are bound here. initData,
        // login, signUp and showSignUpSuccess use these fields, so initViews must run before any
        // of them.
        activity = this;
        usernameInput = (EditText) findViewById(R.id.email_sign_in_edit_text);
        passwordInput = (EditText) findViewById(R.id.password_sign_in_edit_text);
        signUpPasswordInput = (EditText) findViewById(R.id.password_signup_edit_text);
        nameInput = (EditText) findViewById(R.id.name_edit_text);
        signUpEmailInput = (EditText) findViewById(R.id.email_edit_text);
        signInTab = (TextView) findViewById(R.id.sign_in_tab_textview);
        signUpTab = (TextView) findViewById(R.id.sign_up_tab_textview);
        loginButton = (Button) findViewById(R.id.login_button);
        signUpButton = (Button) findViewById(R.id.signup_button);
        signUpForm = (RelativeLayout) findViewById(R.id.signup_form);
        loginForm = (RelativeLayout) findViewById(R.id.login_form);
        nameInput.setTypeface(regularFont);
        signUpEmailInput.setTypeface(regularFont);
        signUpPasswordInput.setTypeface(regularFont);
        usernameInput.setTypeface(regularFont);
        passwordInput.setTypeface(regularFont);
        loginButton.setTypeface(semiboldFont);
        signInTab.setTypeface(semiboldFont);
        signUpTab.setTypeface(semiboldFont);
        signUpButton.setTypeface(semiboldFont);
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    public void initListeners() {
        networkChecker = new NetworkChecker(activity);
        sessionManager = new AppPreferences(activity);
        // The Handler binds to the current thread's looper. Creating it here, and not on a worker
        // thread, determines where the posted dialogs and toasts run.
        mainHandler = new Handler();
    }

    @Override
    public void initData() {
        loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fields are checked in order and only for emptiness, before any trim, so the
                    // first empty one gets the error. A value of only spaces passes this check and
                    // is then sent trimmed, as an empty string.
                    if(usernameInput.getText().toString().isEmpty()) {
                        usernameInput.setError("Enter email");
                    } else if(passwordInput.getText().toString().isEmpty()) {
                        passwordInput.setError("Enter password");
                    } else {
                        // isDummyMode skips the server completely. It opens TableSelectActivity
                        // without saving credentials and keeps this screen in the back stack.
                        if(isDummyMode) {
                            Intent intent = new Intent(activity, TableSelectActivity.class);
                            startActivity(intent);
                        } else {
                            // checkServerStatus runs on a new thread, and login is then called
                            // from that same thread. A result of 1 leads to login, 3 to the
                            // connectivity alert, and any other value to the generic support
                            // alert.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int status = networkChecker.checkServerStatus();
                                    if(status == 1) {
                                        login();
                                    } else {
                                        if(status == 3) {
                                            showAlertDialog("Please check your internet connectivity");
                                        } else {
                                            showAlertDialog("We are currently experiencing some issues, please try again later. If the problem persists, contact customer support");
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                }
            });
        // The two tabs toggle the forms. The chosen tab gets the bottom_line_background underline
        // and the other none, and only one form is visible at a time.
        signUpTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginForm.setVisibility(View.GONE);
                signUpForm.setVisibility(View.VISIBLE);
                signUpTab.setBackground(getResources().getDrawable(R.drawable.bottom_line_background));
                signInTab.setBackground(null);
            }
        });
        signInTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpForm.setVisibility(View.GONE);
                loginForm.setVisibility(View.VISIBLE);
                signUpTab.setBackground(null);
                signInTab.setBackground(getResources().getDrawable(R.drawable.bottom_line_background));
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order for emptiness only, with the same trimming rule as
                // the login form.
                if(nameInput.getText().toString().isEmpty()) {
                    nameInput.setError("Enter name");
                } else if(signUpEmailInput.getText().toString().isEmpty()) {
                    signUpEmailInput.setError("Enter email");
                } else if(signUpPasswordInput.getText().toString().isEmpty()) {
                    signUpPasswordInput.setError("Enter password");
                } else {
                    // Same server check as login, but 3 shows a shorter connectivity text and a
                    // result of 1 leads to signUp.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int status = networkChecker.checkServerStatus();
                            if(status == 1) {
                                signUp();
                            } else {
                                if(status == 3) {
                                    showAlertDialog("Please check your connectivity");
                                } else {
                                    showAlertDialog("We are currently experiencing some issues, please try again later. If the problem persists, contact customer support");
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void initToolbar() {

    }
}
