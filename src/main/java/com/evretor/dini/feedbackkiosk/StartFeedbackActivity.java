/*
 * Shows the kiosk's full-screen welcome page with the stored restaurant name and opens
 * SubmitFeedbackActivity when the round start button is tapped. Views are sized as percentages of
 * the screen from ScreenMetrics, so the layout scales with the device. initData attaches the click
 * listener to startButton, so it depends on initViews having found that view first. Pressing back
 * finishes this page and opens TableSelectActivity.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;
import com.evretor.dini.feedbackkiosk.storage.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

public class StartFeedbackActivity extends BaseActivity {

    private CircleImageView startButton;
    private ImageView backgroundImage;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView restaurantNameView;
    private TextView feedbackTextView;
    private Space spaceBeforeButton;

    private AppPreferences session;

    public Activity activity;

    @Override
    public void initViews() {

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start_feedback);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        activity = this;
        session = new AppPreferences(activity);

        startButton = (CircleImageView) findViewById(R.id.start_button);
        backgroundImage = (ImageView) findViewById(R.id.start_background);
        titleTextView = (TextView) findViewById(R.id.msg_title_textview);
        contentTextView = (TextView) findViewById(R.id.msg_content_textview);
        restaurantNameView = (TextView) findViewById(R.id.restaurant_name);
        feedbackTextView = (TextView) findViewById(R.id.feedback_text);
        spaceBeforeButton = (Space) findViewById(R.id.space_before_button);

        titleTextView.setTypeface(boldFont);
        restaurantNameView.setTypeface(boldFont);
        feedbackTextView.setTypeface(semiboldFont);
        contentTextView.setTypeface(regularFont);

        restaurantNameView.setText(session.getRestaurantName());
        // The top padding is 14% of screen height, done in integer math: a 1920px-tall screen
        // gives 1920*14/100 = 268px.
        restaurantNameView.setPadding(0, ((ScreenMetrics.screenHeight * 14) / 100), 0, 0);

        titleTextView.setPadding(0, ((ScreenMetrics.screenHeight * 3) / 100), 0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the title's natural
        // unwrapped width. The content text is then given that same width, so it wraps to the
        // title's edges.
        titleTextView.measure(0, 0);
        contentTextView.getLayoutParams().width = titleTextView.getMeasuredWidth();

        // Both sides use screen height so the button stays a circle. For example, 18% of 1920
        // gives a 345px square.
        startButton.getLayoutParams().height = (ScreenMetrics.screenHeight * 18) / 100;
        startButton.getLayoutParams().width = (ScreenMetrics.screenHeight * 18) / 100;

        // Height follows screen height and width follows screen width, so the image's aspect ratio
        // changes with the device.
        backgroundImage.getLayoutParams().height = (ScreenMetrics.screenHeight * 33) / 100;
        backgroundImage.getLayoutParams().width = (ScreenMetrics.screenWidth * 95) / 100;

        spaceBeforeButton.getLayoutParams().height = (ScreenMetrics.screenHeight * 35) / 100;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is switched to the gray background as visual feedback before the next
                // screen opens.
                startButton.setBackground(getResources().getDrawable(R.drawable.circular_bg_gray));
                Intent i = new Intent(activity, SubmitFeedbackActivity.class);
                // With NO_HISTORY, the form screen is not kept on the back stack once the user
                // leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
            }
        });
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity. The explicit finish and the
        // new intent then send the user to table selection instead of the previous screen.
        super.onBackPressed();
        Intent intent = new Intent(activity, TableSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
