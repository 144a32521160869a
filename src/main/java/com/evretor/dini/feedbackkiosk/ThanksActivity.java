/*
 * Shows the thank-you screen after feedback and sends the kiosk back to table selection. initViews
 * binds the views and sets their fonts, initListeners hides the connectivity notice when a network
 * is present and sizes the spacer and background image, and initData wires the back button. Both
 * the on-screen back button and the system back key open TableSelectActivity with CLEAR_TOP and
 * finish this screen.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.network.NetworkChecker;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;

public class ThanksActivity extends BaseActivity {

    private TextView thankYouText, seeUText, wifiText;
    private Activity activity;
    private RelativeLayout backButton;
    private ImageView backImage;
    private LinearLayout connectivityLayout;
    private AppCompatImageView backgroundImage;
    private Space spacer;
    private NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_thanks);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        activity = this;

        thankYouText = (TextView) findViewById(R.id.thankyou_textview);
        seeUText = (TextView) findViewById(R.id.see_u_textview);
        backButton = (RelativeLayout) findViewById(R.id.back_button_thanks);
        backgroundImage = (AppCompatImageView) findViewById(R.id.thanku_background);
        wifiText = (TextView) findViewById(R.id.thanku_activity_text_wifi);
        connectivityLayout = (LinearLayout) findViewById(R.id.activity_connectivity_layout);
        spacer = (Space) findViewById(R.id.space_height);
        backImage = (ImageView) findViewById(R.id.thanks_back_imageview);

        thankYouText.setTypeface(boldFont);
        seeUText.setTypeface(regularFont);
        wifiText.setTypeface(regularFont);

    }

    @Override
    public void initListeners() {

        // Hide the connectivity layout when the network is connected
        networkChecker = new NetworkChecker(activity);
        // The connectivity notice stays visible only when no network is detected during setup; it
        // is not checked again afterwards.
        if (networkChecker.isNetworkConnected()) {
            connectivityLayout.setVisibility(View.GONE);
        }

        // On a 1920 by 1080 screen the spacer is 1920*14/100 = 268 px high, and the background
        // image is 1344 px high by 1026 px wide.
        spacer.getLayoutParams().height = ScreenMetrics.screenHeight * 14 / 100;

        backgroundImage.measure(0, 0);
        backgroundImage.getLayoutParams().height = ScreenMetrics.screenHeight * 70 / 100;
        backgroundImage.getLayoutParams().width = ScreenMetrics.screenWidth * 95 / 100;

    }

    @Override
    public void initData() {

        // Back button clicked
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        activity,
                        TableSelectActivity.class
                );
                // With CLEAR_TOP, if a TableSelectActivity is already in the task, the activities
                // above it are cleared before it is shown.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this screen first, and then the same table-selection start
        // as the back button follows.
        super.onBackPressed();
        Intent intent = new Intent(
                activity,
                TableSelectActivity.class
        );
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


}
