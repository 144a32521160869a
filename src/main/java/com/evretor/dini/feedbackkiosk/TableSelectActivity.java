/*
 * Shows the device's tables in a grid and stores the chosen table id before opening the feedback
 * screen. initViews binds the views and creates the preferences, database helper and network
 * checker. initListeners attaches a TableAdapter to the shared tableList and starts loadTables,
 * and initData wires the grid click. Tables come from the local database when the preferences say
 * it is up to date and it holds rows; otherwise they come from a POST to the server, whose rows
 * are written to the database and to the list together.
 */
package com.evretor.dini.feedbackkiosk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evretor.dini.feedbackkiosk.SuperClass.AppController;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.Models.TableItem;
import com.evretor.dini.feedbackkiosk.storage.AppPreferences;
import com.evretor.dini.feedbackkiosk.storage.DatabaseHelper;
import com.evretor.dini.feedbackkiosk.adapter.TableAdapter;
import com.evretor.dini.feedbackkiosk.network.NetworkChecker;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableSelectActivity extends BaseActivity {

    public Activity activity;

    private DatabaseHelper tableDatabase;
    private GridView gridView;
    private TextView headingText, loadingText;
    private CircleImageView logoAppbar;
    private RelativeLayout appbarLayout;
    private NetworkChecker networkChecker;
    private AppPreferences session;
    private TableAdapter tableAdapter;
    /**
     * Passed to the adapter in initListeners. Every loader here clears or appends to this same
     * instance and then notifies the adapter, and it is never reassigned.
     */
    private ArrayList<TableItem> tableList = new ArrayList<>();
    private static String logTag = "Dini Feedback";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Replaces the list contents with the array's rows, each of which needs the string fields
     * "table_id" and "tablename". Every row is written to the database and added to the list as
     * two separate TableItem objects. A row missing either field throws before the insert, so it
     * is skipped in both places while the remaining rows still load. An empty array leaves the
     * list empty.
     */
    private void parseTables(JSONArray tablesArray) {
        tableList.clear();
        if (tablesArray.length() > 0) {
            for (int i = 0; i < tablesArray.length(); i++) {
                try {
                    JSONObject jsonObject = tablesArray.getJSONObject(i);

                    tableDatabase.insertTable(
                            new TableItem(
                                    jsonObject.getString("table_id"),
                                    jsonObject.getString("tablename")
                            )
                    );

                    tableList.add(
                            new TableItem(
                                    jsonObject.getString("table_id"),
                                    jsonObject.getString("tablename")
                            )
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Chooses where the tables come from. An up-to-date database is read directly. Otherwise, if a
     * network is available, the stored tables are cleared before fetching so the server's rows are
     * not added on top of old ones. Without a network only a toast appears, and the loading text
     * stays visible.
     */
    private void loadTables() {
        // check if the data was previously loaded and is now in the DB.
        // if it was alreadyloaded then fetch it from DB directly.
        if (session.isDbUpToDate()) {
            System.out.println(session.getSavedDbVersion() + " DB updated " + session.getCurrentDbVersion());

            loadTablesFromDb();
        } else {
            // fetch from server if network is available else show toast that
            // data is not updated.
            if (networkChecker.isNetworkConnected()) {
                // clear existing data if any.
                tableDatabase.clearTables();
                fetchTablesFromServer();
            } else {
                // show the toast
                Toast.makeText(activity, "Please check your connectivity", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * In dummy mode, seven fixed tables are appended without clearing the list or touching the
     * database. Otherwise the device id is posted, and the request uses Volley's default retry
     * policy because none is set here.
     */
    private void fetchTablesFromServer() {

        if (isDummyMode) {
            // for dummy purpose
            tableList.add(new TableItem("1", "Table 1"));
            tableList.add(new TableItem("2", "Table 2"));
            tableList.add(new TableItem("3", "Table 3"));
            tableList.add(new TableItem("4", "Table 4"));
            tableList.add(new TableItem("5", "Table 5"));
            tableList.add(new TableItem("6", "Table 6"));
            tableList.add(new TableItem("7", "Table 7"));

            tableAdapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);

        } else {

            String tag_json_obj = "json_obj_req";
                        /*Make json object request*/
            JSONObject requestData = new JSONObject();

            try {
                requestData.put("device_id", session.getDeviceId());
            } catch (JSONException e) {
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, NetworkChecker.serverAddress() + "/DiniFeedbackAppAPI/guestUserFeedbackService.php?method=getTableDetails", requestData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());

                    try {
                        // The status key here is read as a capitalised "Status"; the key lookup is
                        // case-sensitive, while the value is compared ignoring case. A success
                        // without a "tablelist" array changes nothing, so the loading text stays
                        // shown.
                        String status = response.has("Status") ? response.getString("Status") : "";
                        if (status.equalsIgnoreCase("success")) {

                            if (response.has("tablelist")) {
                                JSONArray tablesArray = response.getJSONArray("tablelist");
                                parseTables(tablesArray);

                                // The adapter is notified only after parsing, so the grid redraws
                                // from the refilled list before the loading text is hidden.
                                tableAdapter.notifyDataSetChanged();
                                loadingText.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(activity, "No tables to show", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                // Network or HTTP errors only show a toast; the grid keeps its current contents
                // and the loading text stays visible.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    Toast.makeText(activity, "Please check your connectivity", Toast.LENGTH_SHORT).show();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", "Basic " + Base64.encodeToString(String
                                    .format("%s:%s",
                                            session.getUsername(),
                                            session.getPassword())
                                    .getBytes(),
                            Base64.NO_WRAP));
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, tag_json_obj);
        }

    }

    /**
     * Reads the stored rows into the list. An empty result is handled like a stale database: with
     * a network the table rows are cleared and refetched, and without one a toast appears.
     * Otherwise the grid is refreshed.
     */
    private void loadTablesFromDb() {
        tableList.clear();
        tableDatabase.loadTables(tableList);
        if (tableList.isEmpty()) {
            // check if the network is there or not.
            if (networkChecker.isNetworkConnected()) {
                tableDatabase.clearTables();
                fetchTablesFromServer();

            } else {
                Toast.makeText(activity, "Please check your connectivity", Toast.LENGTH_SHORT).show();
            }
        } else {

            tableAdapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);
        }

    }

    /**
     * Must run before initListeners and initData, which use the grid, loading text, preferences,
     * database helper and network checker created here. The window flags are set before
     * setContentView.
     */
    @Override
    public void initViews() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_table_select);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        activity = this;
        gridView = (GridView) findViewById(R.id.tables_gridview);
        loadingText = (TextView) findViewById(R.id.loading_text);
        headingText = (TextView) findViewById(R.id.table_title_textview);
        appbarLayout = (RelativeLayout) findViewById(R.id.title_table_layout);
        logoAppbar = (CircleImageView) findViewById(R.id.logo_appbar);
        // init the session and database.
        session = new AppPreferences(activity);
        tableDatabase = new DatabaseHelper(activity);
        networkChecker = new NetworkChecker(activity);

        loadingText.setTypeface(regularFont);
        headingText.setTypeface(boldFont);

        // On a 1920 by 1080 screen the app bar is 1920*18/100 = 345 px high and the logo is
        // 1080*18/100 = 194 px square. Multiplying first keeps integer division from dropping the
        // fraction.
        appbarLayout.getLayoutParams().height = ScreenMetrics.screenHeight * 18 / 100;
        logoAppbar.getLayoutParams().height = ScreenMetrics.screenWidth * 18 / 100;
        logoAppbar.getLayoutParams().width = ScreenMetrics.screenWidth * 18 / 100;

    }


    @Override
    public void initListeners() {

        // The adapter is attached before loadTables runs, so a database load or dummy fill that
        // finishes immediately can notify it straight away.
        tableAdapter = new TableAdapter(tableList, activity);
        gridView.setAdapter(tableAdapter);
        loadTables();

    }

    @Override
    public void initData() {

        // A click stores the table id in the preferences, marks the cell as selected, opens
        // StartFeedbackActivity without keeping it in history, closes the database and finishes
        // this screen. Items with an empty code are ignored.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tableCode = tableList.get(position).getCode();
                String tableName = tableList.get(position).getName();

                if (!tableCode.isEmpty()) {
                    session.setTableId(tableCode);
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_grid_background));
                    Intent intent = new Intent(activity, StartFeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    // close the database
                    tableDatabase.close();
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void initToolbar() {

    }
}
