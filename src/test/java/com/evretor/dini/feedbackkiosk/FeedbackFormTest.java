/*
 * Drives the feedback form against the stub server: each test signs in or opens the form, waits
 * for its question rows, answers or reloads them, and checks what the server stored. rowCount,
 * loaded, row and answers read the screen and the stored JSON, and answerAndSubmit fills all four
 * seeded question types; TableModeTest reuses loaded and answerAndSubmit. Row views are reached
 * through row, which lays the list out first.
 */
package com.evretor.dini.feedbackkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.FeedbackServer;
import stubserver.KioskHost;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest extends KioskTest {

    /**
     * Gives 0 until the list has an adapter, so waits can poll it before the questions arrive.
     */
    static int rowCount(Activity form) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) form.findViewById(
                R.id.feedback_questions_recyclerview)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The form once its questions show. */
    static Activity loaded(Activity form) {
        // The assert repeats the wait's condition, so a form that never reaches four rows fails
        // here with the actual count.
        KioskHost.idleUntil(() -> rowCount(form) == 4);
        assertEquals(4, rowCount(form));
        return form;
    }

    /** The row at that position, laid out as the screen shows it. */
    static View row(Activity form, int position) {
        RecyclerView list = form.findViewById(R.id.feedback_questions_recyclerview);
        // RecyclerView makes view holders only for laid-out children; without this the holder
        // lookup returns null.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Question id to response of a stored feedback; a question left unanswered maps to null. */
    static Map<Integer, String> answers(JSONObject feedback) throws Exception {
        // A question sent without a "response" key maps to null, and a repeated QuestionId keeps
        // its last answer.
        Map<Integer, String> answers = new HashMap<>();
        JSONArray list = feedback.getJSONArray("feedback");
        for (int i = 0; i < list.length(); i++) {
            JSONObject answer = list.getJSONObject(i);
            answers.put(answer.getInt("QuestionId"),
                    answer.has("response") ? answer.getString("response") : null);
        }
        return answers;
    }

    /** Answers the seeded questions (sorted: rating, yes/no, three levels, text) and submits. */
    static void answerAndSubmit(Activity form) {
        ((RatingBar) row(form, 0).findViewById(R.id.response_ratingbar)).setRating(4);
        row(form, 1).findViewById(R.id.no_radio_button).performClick();
        row(form, 2).findViewById(R.id.good_radio_button_frame).performClick();
        ((EditText) row(form, 3).findViewById(R.id.response_edittext)).setText("Grilled sea bass");
        click(form, R.id.submit_feedback_button);
    }

    @Test
    public void answersOfAllTypesReachServerThenFormReloadsEmpty() throws Exception {
        Activity form = loaded(KioskHost.open(signIn(EMAIL, PASSWORD, false), false));
        assertEquals("Quality of food", ((TextView) row(form, 0)
                .findViewById(R.id.question_textview)).getText().toString());
        assertEquals(View.VISIBLE, row(form, 3).findViewById(R.id.response_edittext).getVisibility());
        assertEquals(View.GONE, row(form, 3).findViewById(R.id.response_ratingbar).getVisibility());

        answerAndSubmit(form);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thank you!",
                ((TextView) thanks.findViewById(R.id.text_thanku)).getText().toString());
        KioskHost.idleUntil(() -> server.feedback().size() == 1);
        JSONObject stored = server.feedback().get(0);
        // Outside table mode the form sends table id "0".
        assertEquals("0", stored.getString("table_id"));
        Map<Integer, String> expected = new HashMap<>();
        // setRating(4) is sent as the float's text "4.0", the "No" choice as "0" and the good
        // level as "2".
        expected.put(12, "4.0");
        expected.put(13, "0");
        expected.put(14, "2");
        expected.put(11, "Grilled sea bass");
        assertEquals(expected, answers(stored));

        // Advancing the main looper's clock one second lets the thanks dialog close and the form
        // reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(thanks.isShowing());
        // Laying the list out again binds the reloaded rows before the second, unanswered submit.
        row(form, 3);
        click(form, R.id.submit_feedback_button);
        KioskHost.idleUntil(() -> server.feedback().size() == 2);
        expected.put(12, null);
        expected.put(13, null);
        // After the reload only the three-level question carries a response, "3"; the other three
        // go without one.
        expected.put(14, "3");
        expected.put(11, null);
        assertEquals(expected, answers(server.feedback().get(1)));
        // One question request serves both loads, so the reload reuses what the first fetch
        // brought.
        assertEquals(1, server.calls("getFeedbackQuestions"));
    }

    @Test
    public void recycledRowShowsAndWritesOnlyItsOwnQuestionsAnswer() throws Exception {
        // Inserts question 15 with sort 5 after the seeded entry whose sort is 3, so the form
        // shows five rows.
        serve(FeedbackServer.seed().replace("\"SortX\": 3}", "\"SortX\": 3}, {\"QuestionId\": 15, "
                + "\"Question\": \"Value for money\", \"QnType_ID\": 2, \"SortX\": 5}"));
        Activity form = KioskHost.open(signIn(EMAIL, PASSWORD, false), false);
        KioskHost.idleUntil(() -> rowCount(form) == 5);
        RecyclerView list = form.findViewById(R.id.feedback_questions_recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One row, bound to one question after another as scrolling reuses it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        RatingBar rating = holder.itemView.findViewById(R.id.response_ratingbar);
        adapter.bindViewHolder(holder, 0);
        rating.setRating(4);
        adapter.bindViewHolder(holder, 4);
        // The rating given to the first question must not carry over when the row shows the fifth.
        assertEquals(0, rating.getRating(), 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.no_radio_button).performClick();
        adapter.bindViewHolder(holder, 2);
        holder.itemView.findViewById(R.id.poor_radio_button_frame).performClick();
        adapter.bindViewHolder(holder, 3);
        ((EditText) holder.itemView.findViewById(R.id.response_edittext)).setText("Grilled sea bass");
        adapter.bindViewHolder(holder, 2);
        // Rebinding to position 2 brings back the poor choice made there, so each answer stays
        // with its question, not with the row.
        assertTrue(((RadioButton) holder.itemView.findViewById(R.id.poor_radio_button)).isChecked());

        click(form, R.id.submit_feedback_button);
        KioskHost.idleUntil(() -> server.feedback().size() == 1);
        Map<Integer, String> expected = new HashMap<>();
        expected.put(12, "4.0");
        expected.put(15, null);
        expected.put(13, "0");
        // The poor level is sent as "1", and question 15, never answered, goes without a response.
        expected.put(14, "1");
        expected.put(11, "Grilled sea bass");
        assertEquals(expected, answers(server.feedback().get(0)));
    }

    @Test
    public void builtInFormReloadsWithoutStaleRows() {
        ActivityController<SubmitFeedbackActivity> controller =
                Robolectric.buildActivity(SubmitFeedbackActivity.class);
        // Set between building and setup, so the flag is already in place when onCreate runs.
        controller.get().isDummyMode = true;
        Activity form = controller.setup().get();
        RecyclerView list = form.findViewById(R.id.feedback_questions_recyclerview);
        layOut(list);
        // At the 2000-pixel layout the built-in form shows five rows.
        assertEquals(5, list.getChildCount());

        click(form, R.id.submit_feedback_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the submit and reload the list holds exactly as many children as the adapter has
        // rows, with no leftovers.
        assertEquals(rowCount(form), list.getChildCount());
    }

    @Test
    public void upToDateFormReadsStoredQuestions() {
        // The first sign-in fetches and stores the questions and marks them up to date.
        loaded(KioskHost.open(signIn(EMAIL, PASSWORD, false), false)).finish();
        assertTrue(prefs().isDbUpToDate());

        Activity again = open(SubmitFeedbackActivity.class, false);
        loaded(again);
        // Opening the form again makes no new request; the count stays at the sign-in's one.
        assertEquals(1, server.calls("getFeedbackQuestions"));
        assertEquals("Would you visit us again?", ((TextView) row(again, 1)
                .findViewById(R.id.question_textview)).getText().toString());
    }

    @Test
    public void restaurantWithoutQuestionsShowsNotice() throws Exception {
        // (?s) lets .*? cross lines, and stopping at the first ] empties only the questions array.
        serve(FeedbackServer.seed().replaceAll("(?s)\"questions\": \\[.*?\\]", "\"questions\": []"));

        KioskHost.open(signIn(EMAIL, PASSWORD, false), false);
        assertToast("No feedback questions");
    }

    @Test
    public void offlineWithOutdatedQuestionsShowsNotice() {
        // saveUser sets the current version to 1 without storing questions, so the form would need
        // the server, which offline() takes away.
        saveUser();
        offline();

        Activity form = open(SubmitFeedbackActivity.class, false);
        assertToast("Please check your connectivity");
        assertEquals(0, rowCount(form));
    }
}
