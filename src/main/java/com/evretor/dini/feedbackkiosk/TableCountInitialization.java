/*
 * Collects the number of tables for a kiosk device, posts it with the device id to the feedback
 * server, and then moves on to table selection. The views are bound in initViews, the submit click
 * is wired in initData, and submitTableCount sends the request with a Basic Authorization header
 * built from the stored username and password. On success, isPackageInstalled decides whether to
 * go straight to TableSelectActivity or first show a dialog offering the Play Store or a skip. The
 * playStoreOpened flag is set when the store is launched and checked in onResume, so coming back
 * from the store also lands on TableSelectActivity.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evretor.dini.feedbackkiosk.SuperClass.AppController;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.storage.AppPreferences;
import com.evretor.dini.feedbackkiosk.network.NetworkChecker;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TableCountInitialization extends BaseActivity {


    private View grayLine;
    private int delayMillis = 2000;
    private AlertDialog dialog;
    /**
     * Tag under which the submit request is added to the shared request queue.
     */
    private String requestTag = "json_obj_req";
    public Activity activity;
    private Button submitButton;
    private EditText tableCountEditText;
    private TextView headingText;
    private RelativeLayout appbarLayout, formLayout;
    private TextView appbarHeading;
    private AppPreferences session;
    private CircleImageView logoAppbar;
    private ProgressDialog progressDialog;
    /**
     * Set when the Play Store has been launched from the dialog; onResume reads it to continue to
     * table selection when the user comes back, then resets it.
     */
    private boolean playStoreOpened = false;
    private String appPackageName = "com.evretor.dini.feedbackmgr";
    private String playStoreUrl="https://play.google.com/apps/testing/com.evretor.dini.feedbackmgr";


    /**
     * Reached only after the click check in initData has found a count of at least 1. The progress
     * dialog stays up until the server answers or Volley reports an error. The count is sent as
     * the trimmed text string, not as a number, together with the stored device id.
     */
    private void submitTableCount() {
        //show progress dialog
        progressDialog = new ProgressDialog(TableCountInitialization.this);
        progressDialog.setMessage("Submitting...");
        progressDialog.show();

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("table_count", tableCountEditText.getText().toString().trim());
            requestData.put("device_id", session.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(" " + requestData.toString());

        // Make json object request.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=setTableCount", requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "status" key counts as an empty status and falls through to the
                    // failure toast. The key lookup is case-sensitive, so only a lowercase
                    // "status" field is read here, while its value is compared ignoring case.
                    String status = response.has("status") ? response.getString("status") : "";
                    if (status.equalsIgnoreCase("success")) {
                        // Update the table count.
                        progressDialog.dismiss();
                        // When the companion app is not on the device, the user has to pass
                        // through the skip dialog. Otherwise the activity goes straight to table
                        // selection and finishes, and NO_HISTORY keeps the selection screen out of
                        // the back stack once it is left.
                        if(!isPackageInstalled(appPackageName)){
                            // open dialog for not installed.
                            showSkipDialog();

                        }else{

                            Intent intent = new Intent(activity, TableSelectActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Failed to set number of table", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", e.toString());
                    System.out.println(" " + e.toString());
                }

                // This covers the JSONException path, where no earlier dismiss ran; dismissing a
                // dialog that is already closed has no effect.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(activity, "Failed to set number of table", Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                // The credentials are joined as user:password and Base64-encoded without line
                // wraps, since a wrapped value would put a newline into the header. For user "a"
                // and password "b" the header is "Basic YTpi".
                headers.put("Authorization", "Basic " + Base64.encodeToString(String
                                .format("%s:%s",
                                        session.getUsername(),
                                        session.getPassword())
                                .getBytes(),
                        Base64.NO_WRAP));
                return headers;
            }

        };

        // An 8000 ms timeout with 0 retries means a slow server produces a single error callback
        // after about 8 seconds, rather than a repeated POST of the same count.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, requestTag);
    }


    /**
     * Shown only after a successful submit when the companion app is missing. Because cancelable
     * is false, the back key or a tap outside cannot close it, so the user leaves only through the
     * skip text or the Play Store logo.
     */
    private void showSkipDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(TableCountInitialization.this);
        builder.setView(R.layout.dini_table_count_dialog).setCancelable(false);
        dialog = builder.create();
        // The transparent window background lets the layout's own circular background show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // These lookups come after show(), once the dialog's layout has been installed.
        CircleImageView linkLogoIcon = (CircleImageView) dialog.findViewById(R.id.link_logo_icon);
        TextView linkMsgHeader = (TextView) dialog.findViewById(R.id.link_msg_top);
        TextView linkMsgBelow = (TextView) dialog.findViewById(R.id.link_msg_below);
        ImageView playStoreLogo = (ImageView) dialog.findViewById(R.id.play_store_logo);
        TextView skipText = (TextView) dialog.findViewById(R.id.skip_text);
        ImageView circularBackground = (ImageView) dialog.findViewById(R.id.link_circular_background);
        linkMsgHeader.setTypeface(regularFont);
        linkMsgBelow.setTypeface(semiboldFont);
        skipText.setTypeface(regularFont);

        // Sizes follow screen width, and the multiplication comes before the division so integer
        // math keeps the percentage. On a 1080-pixel-wide screen the circle is 1080*78/100 = 842
        // px and each logo is 1080*15/100 = 162 px.
        circularBackground.getLayoutParams().height = ScreenMetrics.screenWidth * 78 / 100;
        circularBackground.getLayoutParams().width = ScreenMetrics.screenWidth * 78 / 100;

        playStoreLogo.getLayoutParams().height = ScreenMetrics.screenWidth * 15 / 100;
        playStoreLogo.getLayoutParams().width = ScreenMetrics.screenWidth * 15 / 100;

        linkLogoIcon.getLayoutParams().height = ScreenMetrics.screenWidth * 15 / 100;
        linkLogoIcon.getLayoutParams().width = ScreenMetrics.screenWidth * 15 / 100;

        // Skip continues to table selection without the companion app being installed.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the setup screen.
                Intent intent = new Intent(activity, TableSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });

        playStoreLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openPlayStore();

            }

        });

    }

    /**
     * Tries the store app's market: scheme first. If no activity can handle it,
     * ActivityNotFoundException sends the user to the web page for the same package instead.
     * playStoreOpened is set on both paths, so whichever one opens, onResume moves on to table
     * selection when the user returns.
     */
    private void openPlayStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
            playStoreOpened = true;
        } catch (ActivityNotFoundException anfe) {
            playStoreOpened = true;
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // The dialog is closed on both paths; on return, navigation is handled by onResume rather
        // than by the dialog.
        dialog.dismiss();
    }



    /**
     * getPackageInfo returns normally for an installed package and throws NameNotFoundException
     * otherwise, which is mapped to false.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The title removal and fullscreen flags are applied before setContentView, because
     * requestWindowFeature must be called before content is added. This method also creates the
     * session that submitTableCount and onBackPressed rely on.
     */
    @Override
    public void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_table_count_initialization);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        activity = this;
        submitButton = (Button) findViewById(R.id.table_count_button);
        tableCountEditText = (EditText) findViewById(R.id.table_count_edit_text);
        headingText = (TextView) findViewById(R.id.table_count_heading);
        appbarLayout = (RelativeLayout) findViewById(R.id.table_count_appbar);
        formLayout = (RelativeLayout) findViewById(R.id.table_count_form);
        appbarHeading = (TextView) findViewById(R.id.table_count_appbar_heading);
        logoAppbar = (CircleImageView) findViewById(R.id.logo_appbar);
        grayLine = findViewById(R.id.gray_line_setting);

        // Initialize local storage.
        session = new AppPreferences(activity);
        // play store not opened yet.
        playStoreOpened = false;

        tableCountEditText.setTypeface(semiboldFont);
        submitButton.setTypeface(semiboldFont);
        headingText.setTypeface(boldFont);
        appbarHeading.setTypeface(boldFont);

        // Measure the width of the text.
        headingText.measure(0,0);
        // Measuring with spec 0 (UNSPECIFIED) gives the heading's natural text width, which the
        // gray underline then copies.
        grayLine.getLayoutParams().width = headingText.getMeasuredWidth();

        // Heights are fractions of screen height and widths are fractions of screen width. On a
        // 1920 by 1080 screen the app bar is 1920*18/100 = 345 px, the button 153 px, the form 633
        // by 712 px, and the logo 194 px square.
        appbarLayout.getLayoutParams().height = ScreenMetrics.screenHeight * 18 / 100;
        submitButton.getLayoutParams().height = ScreenMetrics.screenHeight * 8 / 100;
        formLayout.getLayoutParams().height = ScreenMetrics.screenHeight * 33 / 100;
        formLayout.getLayoutParams().width = ScreenMetrics.screenWidth * 66 / 100;

        logoAppbar.getLayoutParams().height = ScreenMetrics.screenWidth * 18 / 100;
        logoAppbar.getLayoutParams().width = ScreenMetrics.screenWidth * 18 / 100;


    }

    @Override
    public void initListeners() {

    }

    /**
     * Input is validated before submitting. Empty text shows one error, and a parsed value below
     * 1, such as 0, shows another, so only counts of 1 or more reach submitTableCount.
     */
    @Override
    public void initData() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableCountEditText.getText().toString().isEmpty()) {
                    tableCountEditText.setError("Enter Table Count");
                } else {

                    int tableCount = Integer.parseInt(tableCountEditText.getText().toString());
                    if (tableCount < 1) {
                        tableCountEditText.setError("Table count cannot be 0");

                    } else {
                        // submit the number of tables.
                        submitTableCount();
                    }
                }
            }
        });

    }

    @Override
    public void initToolbar() {

    }

    /**
     * The default back handling finishes this screen first. The stored username and password are
     * then blanked, so the next login starts without saved credentials, and LoginActivity is
     * opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        session.setUsername("");
        session.setPassword("");

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }


    /**
     * Runs on every resume, including the first one. It forwards to TableSelectActivity and clears
     * the flag only after the Play Store was launched from the dialog. Unlike the submit and skip
     * paths, this start carries no NO_HISTORY flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check if the play store is yet opened.
        if(playStoreOpened){
            // start the table select activity.
            Intent intent = new Intent(activity, TableSelectActivity.class);
            startActivity(intent);
            playStoreOpened = false;
            finish();
        }

    }
}
