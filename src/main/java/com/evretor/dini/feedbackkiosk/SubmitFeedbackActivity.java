/*
 * Runs the feedback form. Questions come from the local database when the session says it is up to
 * date, from a Volley POST to the server otherwise, or from a fixed built-in set in dummy mode,
 * and they are shown in a RecyclerView through QuestionAdapter. On submit, each question's
 * response is posted back as a JSON array. With tables, the form sends in the background and moves
 * to ThanksActivity. Without tables (isWithoutTables), it shows a thank-you dialog that the
 * Handler dismisses after dialogDelayMs and then reloads the form from the database for the next
 * guest. The shared questions list feeds the adapter and the submission. initData needs the
 * session, connectivity and database objects that initListeners creates.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evretor.dini.feedbackkiosk.Models.Question;
import com.evretor.dini.feedbackkiosk.SuperClass.AppController;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.adapter.QuestionAdapter;
import com.evretor.dini.feedbackkiosk.network.NetworkChecker;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;
import com.evretor.dini.feedbackkiosk.storage.AppPreferences;
import com.evretor.dini.feedbackkiosk.storage.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitFeedbackActivity extends BaseActivity implements View.OnTouchListener {

    private RecyclerView questionsRecycler;
    private Button submitButton;
    private CircleImageView logoView;
    private ImageView restaurantImage;
    private TextView restaurantHeadView;
    private TextView addressView;
    private TextView excellentTabView;
    private TextView goodTabView;
    private TextView poorTabView;
    private RelativeLayout headerLayout;

    private AppPreferences session;
    private NetworkChecker connectivity;
    private ProgressDialog progressDialog;
    private DatabaseHelper database;
    private AlertDialog thankYouDialog;

    /**
     * 32% of screen height, set in initListeners and applied to the header layout.
     */
    private int headerHeight;
    /**
     * 9% of screen height, passed to every QuestionAdapter created here.
     */
    private int tabHeight;
    /**
     * How long, in milliseconds, the thank-you dialog stays up before the Handler dismisses it and
     * resets the form.
     */
    private int dialogDelayMs = 1000;

    private static String LOG_TAG = "Dini Feedback";
    public Activity activity;
    private QuestionAdapter questionAdapter;

    /**
     * A single list instance handed to every adapter. Dummy mode and parseQuestions append to it,
     * while loadQuestionsFromDatabase clears it and refills it.
     */
    private final ArrayList<Question> questions = new ArrayList<>();

    /**
     * A Handler built without a Looper binds to the thread that creates it. The activity is
     * constructed on the main thread, so messages are handled on the UI thread, where touching the
     * views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Message 0 is the delayed message posted by showThankYouDialog.
                case 0:
                    // The isShowing check keeps a late message from re-enabling the button or
                    // reloading when no dialog is up.
                    if(thankYouDialog != null && thankYouDialog.isShowing()) {
                        thankYouDialog.dismiss();
                        submitButton.setEnabled(true);
                        // The rebuilt Question objects take only id, text, type and sort order, so
                        // the previous guest's responses are not carried over.
                        loadQuestionsFromDatabase();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Parse the available questions from server, store them in the database and juxtapose them into ArrayList
     * @param questionsArray questionsArray
     */
    private void parseQuestions(JSONArray questionsArray) {
        // An empty array adds nothing. Items are appended to questions, not replacing them.
        if (questionsArray.length() > 0) {
            for (int i = 0; i < questionsArray.length(); i++) {

                try {
                    // All four keys are read before insertQuestion runs, so an element with a
                    // missing or mistyped key throws first. It is then neither stored nor shown,
                    // and the loop moves on to the next element.
                    JSONObject obj = questionsArray.getJSONObject(i);

                    database.insertQuestion(new Question(obj.getInt("QuestionId"),
                            obj.getString("Question"),
                            obj.getInt("QnType_ID"),
                            obj.getInt("SortX")));

                    questions.add(new Question(obj.getInt("QuestionId"),
                            obj.getString("Question"),
                            obj.getInt("QnType_ID"),
                            obj.getInt("SortX")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void finishWithThanks() {
        // Disabling the button first stops repeated taps from submitting the same answers twice.
        submitButton.setEnabled(false);
        database.close();
        if(connectivity.isNetworkConnected()) {
            // submitToServer only builds the request and adds it to the Volley queue, so this
            // thread returns almost at once. The network work runs on Volley's own threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    submitToServer();
                }
            }).start();

            Intent i = new Intent(this, ThanksActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
            finish();
        } else {
            // With no network nothing is sent, but the guest still gets the ThanksActivity screen.
            Intent i = new Intent(activity, ThanksActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            startActivity(i);
        }
    }

    /**
     * Check availability of network connection and take necessary action
     */
    private void submitOnline() {
        // The dialog is shown whether or not the device is online. When offline, no submission is
        // made and the dialog keeps its connectivity warning visible.
        showThankYouDialog();

        if (connectivity.isNetworkConnected()) {
            submitToServer();
        }
    }

    /**
     * Shows flash dialog when user taps "Submit" button
     */
    private void showThankYouDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dini_thanku_dialog)
                .setCancelable(false);

        thankYouDialog = builder.create();
        thankYouDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The inner views are looked up only after show(), once the dialog's layout has been
        // inflated.
        thankYouDialog.show();

        TextView textThankYou = (TextView) thankYouDialog.findViewById(R.id.text_thanku);
        TextView textWifi = (TextView) thankYouDialog.findViewById(R.id.thanku_dialog_text_wifi);
        ImageView imageWifi = (ImageView) thankYouDialog.findViewById(R.id.thanku_dialog_image);
        RelativeLayout dialogLayout = (RelativeLayout) thankYouDialog.findViewById(R.id.dialog_layout);
        LinearLayout connectivityLayout = (LinearLayout) thankYouDialog.findViewById(R.id.connectivity_layout);
        ImageView circularBackground = (ImageView) thankYouDialog.findViewById(R.id.dialog_circular_background);
        textThankYou.setText("Thank you!");
        textWifi.setText("Check your internet \nconnection");
        textThankYou.setTypeface(boldFont);
        textWifi.setTypeface(semiboldFont);
        imageWifi.getLayoutParams().width = (ScreenMetrics.screenWidth * 40) / 100;
        imageWifi.getLayoutParams().height = (ScreenMetrics.screenHeight * 13) / 100;
        dialogLayout.measure(0, 0);
        // The connectivity block is pushed down by 25% of the dialog's natural measured height.
        // For example, 800px gives 200px of top padding.
        connectivityLayout.setPadding(0, (dialogLayout.getMeasuredHeight() * 25) / 100, 0, 0);
        // Both sides come from screen width, so the circle stays round. At 1080px wide it is 842px
        // square.
        circularBackground.getLayoutParams().height = (ScreenMetrics.screenWidth * 78) / 100;
        circularBackground.getLayoutParams().width = (ScreenMetrics.screenWidth * 78) / 100;

        if (connectivity.isNetworkConnected()) {
            // The wifi warning is removed from layout when online, so only the thank-you text
            // remains.
            connectivityLayout.setVisibility(View.GONE);
        }

        // This schedules message 0, whose handler dismisses the dialog, re-enables submit and
        // reloads the questions.
        handler.sendEmptyMessageDelayed(0, dialogDelayMs);
    }

    /**
     * Loads questions to show to user, either built-in ones or by requesting from server
     */
    private void loadQuestions() {
        // Dummy mode adds five fixed questions in sort order 1 to 5 and binds them right away,
        // without any network call.
        if(isDummyMode) {
            questions.add(new Question(1, "Quality of Service", 2, 1));
            questions.add(new Question(2, "Quality of Food", 2, 2));
            questions.add(new Question(3, "Value for Money", 2, 3));
            questions.add(new Question(4, "Would you recommend us for your friends?", 3, 4));
            questions.add(new Question(5, "What dish or dishes do you recommend?", 1, 5));

            questionAdapter = new QuestionAdapter(questions, activity, tabHeight);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            questionsRecycler.setLayoutManager(mLayoutManager);
            questionsRecycler.setItemAnimator(new DefaultItemAnimator());
            questionsRecycler.setAdapter(questionAdapter);
            questionAdapter.notifyDataSetChanged();
        } else {
            // The progress dialog cannot be cancelled. It is dismissed in both the success and the
            // error listener, so the screen is blocked only until Volley answers.
            progressDialog.setMessage("Loading feedback form...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The request JSON body
            JSONObject body = new JSONObject();
            try {
                // The device id is the only field the server is sent when it is asked for
                // questions.
                body.put("device_id", session.getDeviceId());
            } catch (JSONException ignored) {}

    /*
     * Constructor takes 5 arguments:
     * 1. The method type (POST)
     * 2. URL of the endpoint
     * 3. A JSON object to send along with request, or null
     * 4. Listener for Response
     * 5. Listener for errors
     */
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=getFeedbackQuestions",
                    body,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // Will return the response from server in JSON object format
                            Log.d(LOG_TAG, response.toString());

                            try {
                                // A response with no "status" key leaves this empty. It then fails
                                // the "Success" test and shows the "No feedback questions" toast.
                                String mainResult = "";

                                if (response.has("status")) {
                                    mainResult = response.getString("status");
                                }

                                if (mainResult.equalsIgnoreCase("Success")) {
                                    JSONArray questionsArray = null;

                                    // On "Success" with no "result" key, nothing is bound and the
                                    // saved database version is left unchanged.
                                    if (response.has("result")) {
                                        questionsArray = response.getJSONArray("result");
                                        // parseQuestions both stores the questions in the database
                                        // and fills the list before the adapter is built on it.
                                        parseQuestions(questionsArray);

                                        questionAdapter = new QuestionAdapter(questions, activity, tabHeight);

                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                        questionsRecycler.setLayoutManager(mLayoutManager);
                                        questionsRecycler.setItemAnimator(new DefaultItemAnimator());
                                        questionsRecycler.setAdapter(questionAdapter);
                                        questionAdapter.notifyDataSetChanged();
                                        // After the fetched questions are stored, the current
                                        // database version is copied into the saved one.
                                        session.setSavedDbVersion(session.getCurrentDbVersion());
                                    }
                                } else {
                                    Toast.makeText(activity, "No feedback questions", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // This sits after the try/catch, so the dialog is dismissed even when
                            // parsing throws.
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                            progressDialog.dismiss();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    String creds = String.format("%s:%s", session.getUsername(), session.getPassword());
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);

                    return params;
                }
            };

            // The request is added to the shared Volley queue under the "json_obj_req" tag, and
            // its callbacks run later.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
        }
    }

    /**
     * Load questions from local database when available and valid
     */
    private void loadQuestionsFromDatabase() {
        // The list is rebuilt in whatever order getQuestions returns, and a fresh adapter and
        // layout manager are attached each time.
        List<Question> questionList = database.getQuestions();

        questions.clear();

        for (Question question : questionList) {
            questions.add(new Question(question.getId(), question.getText(), question.getType(), question.getSortOrder()));
        }

        questionAdapter = new QuestionAdapter(questions, activity, tabHeight);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        questionsRecycler.setLayoutManager(mLayoutManager);
        questionsRecycler.setItemAnimator(new DefaultItemAnimator());
        questionsRecycler.setAdapter(questionAdapter);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Converts and submits the given answers as a compact JSON Array to server for processing
     */
    private void submitToServer() {

        // The request URL
        String url = NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=submitFeedback";

        JSONObject body = new JSONObject();
        try {
            // Builds one object per question, in list order, holding the question's id, type and
            // current response.
            ArrayList<JSONObject> responseList = new ArrayList<>();
            for (Question question : questions) {
                JSONObject obj = new JSONObject();
                obj.put("QuestionId", question.getId());
                obj.put("QuestionTypeID", question.getType());
                obj.put("response", question.getResponse());
                responseList.add(obj);
            }

            // Phone and email are always sent as empty strings.
            body.put("customerPhone", "");
            body.put("customerEmail", "");
            body.put("feedback", new JSONArray(responseList));
            // When the kiosk runs without tables, the table id is sent as the string "0".
            body.put("table_id", !isWithoutTables ? session.getTableId() : "0");
            body.put("device_id", session.getDeviceId());

        } catch (JSONException ignored) {}
    /*
     * Constructor takes 5 arguments:
     * 1. The method type (POST)
     * 2. URL of the endpoint
     * 3. A JSON object to send along with request, or null
     * 4. Listener for Response
     * 5. Listener for errors
     */
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Will return the response from server in JSON object format
                        Log.d(LOG_TAG, response.toString());

                        try {
                            String mainResult = "";

                            if (response.has("status")) {
                                mainResult = response.getString("status");
                            }

                            // A "Success" status leads to no further action, whether or not
                            // "result" is present. Only other statuses show the failure toast.
                            if (mainResult.equalsIgnoreCase("Success")) {

                                if (response.has("result")) {

                                }
                            } else {
                                Toast.makeText(activity, "Sorry, Could not submit feedback!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors are only logged, and the request is not retried.
                        VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", session.getUsername(), session.getPassword());
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
    }

    @Override
    public void initViews() {

        // Window features must be requested before setContentView runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_submit_feedback);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        activity = this;

        restaurantHeadView = (TextView) findViewById(R.id.restaurant_name_head);
        questionsRecycler = (RecyclerView) findViewById(R.id.feedback_questions_recyclerview);
        submitButton = (Button) findViewById(R.id.submit_feedback_button);
        restaurantImage = (ImageView) findViewById(R.id.restuarant_image);
        addressView = (TextView) findViewById(R.id.restaurant_address);
        logoView = (CircleImageView) findViewById(R.id.logo_hsb);
        excellentTabView = (TextView) findViewById(R.id.excellent_tab_head);
        goodTabView = (TextView) findViewById(R.id.good_tab_head);
        poorTabView = (TextView) findViewById(R.id.poor_tab_head);
        headerLayout = (RelativeLayout) findViewById(R.id.submit_header);

        restaurantHeadView.setTypeface(semiboldFont);
        addressView.setTypeface(regularFont);
        excellentTabView.setTypeface(semiboldFont);
        goodTabView.setTypeface(semiboldFont);
        poorTabView.setTypeface(semiboldFont);

        // Instantiate the progress dialog
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    public void initListeners() {
        // Sizes use integer percentages of screen height. On a 1920px screen that gives a 614px
        // header, 172px question tabs and a 153px submit button.
        headerHeight = (ScreenMetrics.screenHeight * 32) / 100;
        tabHeight = (ScreenMetrics.screenHeight * 9) / 100;
        int buttonHeight = (ScreenMetrics.screenHeight * 8) / 100;

        headerLayout.getLayoutParams().height = headerHeight;
        submitButton.getLayoutParams().height = buttonHeight;

        // These objects are created here and used by initData, the submit paths and onBackPressed.
        connectivity = new NetworkChecker(activity);
        session = new AppPreferences(activity);
        database = new DatabaseHelper(activity);

        restaurantHeadView.setText(session.getRestaurantName());
        addressView.setText(session.getRestaurantAddress());

        // Touching the question list runs onTouch, which hides the keyboard.
        questionsRecycler.setOnTouchListener(this);
    }

    @Override
    public void initData() {
        // Stored questions are used when the database is current. Otherwise the questions are
        // fetched if online, and if offline only a toast is shown and no questions are displayed.
        if (session.isDbUpToDate()) {
            loadQuestionsFromDatabase();
        } else if (connectivity.isNetworkConnected()) {
            // Stored questions are cleared first, so parseQuestions inserts a fresh set.
            database.clearQuestions();

            loadQuestions();
        } else {
            Toast.makeText(activity, "Please check your connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initToolbar() {

        // Listeners for submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without tables, the form stays open and resets through the dialog. With tables,
                // it leaves for ThanksActivity.
                if (isWithoutTables) {
                    submitOnline();
                } else {
                    finishWithThanks();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With tables, back goes to table selection with CLEAR_TOP and closes the database.
        // Without tables, it falls back to the default back behaviour.
        if (!isWithoutTables) {
            Intent intent = new Intent(activity, TableSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.finish();
            database.close();
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the soft keyboard for whichever view currently has focus, such as a text answer
        // being typed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getWindow().getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }

        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
        // delivers taps.
        return false;
    }
}
