/*
 * Follows the table-mode path: sign-in opens the table-count setup when the restaurant has no
 * tables, or table selection when it does; a tapped table is stored, the start screen opens the
 * form, and a submit leads to a thanks screen that returns to the tables. grid waits for three
 * tables and lays them out, serveThreeTables reseeds the server with them, and sendCount runs
 * sign-in and count entry up to the dialog that follows.
 */
package com.evretor.dini.feedbackkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evretor.dini.feedbackkiosk.Models.TableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import stubserver.FeedbackServer;
import stubserver.KioskHost;

@RunWith(RobolectricTestRunner.class)
public class TableModeTest extends KioskTest {

    static GridView grid(Activity tables) {
        GridView grid = tables.findViewById(R.id.tables_gridview);
        // Laid out after the wait so getChildAt finds the item views that tests tap.
        KioskHost.idleUntil(() -> grid.getCount() == 3);
        layOut(grid);
        return grid;
    }

    /** The server seeded with three tables, as a count of 3 makes them. */
    void serveThreeTables() throws Exception {
        // Fills the seed's empty tables list, which otherwise sends table mode to the count setup.
        serve(FeedbackServer.seed().replace("\"tables\": []", "\"tables\": ["
                + "{\"table_id\": \"1\", \"tablename\": \"Table 1\"},"
                + "{\"table_id\": \"2\", \"tablename\": \"Table 2\"},"
                + "{\"table_id\": \"3\", \"tablename\": \"Table 3\"}]"));
    }

    /** Signs in in table mode and sends a table count from the setup screen it opens. */
    static Activity sendCount(String count) {
        Intent setup = signIn(EMAIL, PASSWORD, true);
        // The default seed has no tables, so table mode asks for a count first.
        assertScreen(TableCountInitialization.class, setup);
        Activity counts = KioskHost.open(setup, true);
        type(counts, R.id.table_count_edit_text, count);
        click(counts, R.id.table_count_button);
        // Returns once the latest dialog holds the skip link.
        KioskHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.skip_text) != null);
        return counts;
    }

    @Test
    public void countOfThreeMakesThreeTablesThatSkipShows() {
        Activity counts = sendCount("3");
        clickInDialog(R.id.skip_text);

        Intent next = shadowOf(counts).getNextStartedActivity();
        assertScreen(TableSelectActivity.class, next);
        GridView grid = grid(KioskHost.open(next, true));
        assertEquals(3, grid.getCount());
        // The three tables are named from "Table 1", so position 2 holds "Table 3".
        assertEquals("Table 3", ((TableItem) grid.getItemAtPosition(2)).getName());
    }

    @Test
    public void signInWithTablesOpensTableSelect() throws Exception {
        serveThreeTables();
        assertScreen(TableSelectActivity.class, signIn(EMAIL, PASSWORD, true));
    }

    @Test
    public void playStoreLogoOpensStoreThenReturnOpensTables() {
        Activity counts = sendCount("2");
        clickInDialog(R.id.play_store_logo);

        Intent store = shadowOf(counts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evretor.dini.feedbackmgr", store.getDataString());
        // Pausing and resuming the setup screen, as leaving for the store and coming back does, is
        // what starts table selection.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(counts);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(counts);
        assertScreen(TableSelectActivity.class, shadowOf(counts).getNextStartedActivity());
    }

    @Test
    public void emptyAndZeroCountsShowErrors() {
        saveUser();
        Activity counts = open(TableCountInitialization.class, true);
        click(counts, R.id.table_count_button);
        assertEquals("Enter Table Count", error(counts, R.id.table_count_edit_text));

        type(counts, R.id.table_count_edit_text, "0");
        click(counts, R.id.table_count_button);
        // Zero gets its own error, and neither case sends the count.
        assertEquals("Table count cannot be 0", error(counts, R.id.table_count_edit_text));
        assertEquals(0, server.calls("setTableCount"));
    }

    @Test
    public void refusedCountShowsToast() {
        saveUser();
        // A wrong stored password makes the server refuse the count, which shows as a toast.
        prefs().setPassword("not-the-password");
        Activity counts = open(TableCountInitialization.class, true);
        type(counts, R.id.table_count_edit_text, "4");
        click(counts, R.id.table_count_button);

        assertToast("Failed to set number of table");
    }

    @Test
    public void backFromSetupSignsOut() {
        saveUser();
        Activity counts = open(TableCountInitialization.class, true);
        counts.onBackPressed();

        // Back clears the saved username and opens sign-in.
        assertEquals("", prefs().getUsername());
        assertScreen(LoginActivity.class, shadowOf(counts).getNextStartedActivity());
    }

    @Test
    public void tappedTableIsStoredAndStartScreenOpensForm() throws Exception {
        serveThreeTables();
        saveUser();
        Activity tables = open(TableSelectActivity.class, true);
        GridView grid = grid(tables);
        // Tapping position 1 stores the second table's id, "2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        assertEquals("2", prefs().getTableId());
        Activity start = KioskHost.open(shadowOf(tables).getNextStartedActivity(), true);
        assertEquals("Harbour Grill",
                ((TextView) start.findViewById(R.id.restaurant_name)).getText().toString());
        click(start, R.id.start_button);
        assertScreen(SubmitFeedbackActivity.class, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void tablesComeFromStorageWhenUpToDate() throws Exception {
        serveThreeTables();
        saveUser();
        grid(open(TableSelectActivity.class, true));
        // Matching the saved version to the current one, 1 from saveUser, makes the second open
        // read stored tables, so the server sees one request.
        prefs().setSavedDbVersion(1);

        assertEquals("Table 2", ((TableItem) grid(open(TableSelectActivity.class, true))
                .getItemAtPosition(1)).getName());
        assertEquals(1, server.calls("getTableDetails"));
    }

    @Test
    public void submitSendsChosenTableThenThanksLeadsBackToTables() throws Exception {
        saveUser();
        prefs().setTableId("2");
        Activity form = FeedbackFormTest.loaded(open(SubmitFeedbackActivity.class, true));
        FeedbackFormTest.answerAndSubmit(form);

        Intent thanks = shadowOf(form).getNextStartedActivity();
        assertScreen(ThanksActivity.class, thanks);
        KioskHost.idleUntil(() -> server.feedback().size() == 1);
        // In table mode the stored table id is sent instead of "0", and a thanks screen opens in
        // place of a dialog.
        assertEquals("2", server.feedback().get(0).getString("table_id"));
        Activity thanksScreen = KioskHost.open(thanks, true);
        assertEquals(View.GONE,
                thanksScreen.findViewById(R.id.activity_connectivity_layout).getVisibility());
        click(thanksScreen, R.id.back_button_thanks);
        // The thanks screen's back button returns to table selection.
        assertScreen(TableSelectActivity.class, shadowOf(thanksScreen).getNextStartedActivity());
    }

    @Test
    public void backFromFormAndStartScreenOpensTables() {
        saveUser();
        Activity form = open(SubmitFeedbackActivity.class, true);
        form.onBackPressed();
        // In table mode, back from the form and from the start screen both lead to table
        // selection.
        assertScreen(TableSelectActivity.class, shadowOf(form).getNextStartedActivity());

        Activity start = open(StartFeedbackActivity.class, true);
        start.onBackPressed();
        assertScreen(TableSelectActivity.class, shadowOf(start).getNextStartedActivity());
    }
}
