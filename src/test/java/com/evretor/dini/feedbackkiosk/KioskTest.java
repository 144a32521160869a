package com.evretor.dini.feedbackkiosk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evretor.dini.feedbackkiosk.storage.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import stubserver.FeedbackServer;
import stubserver.KioskHost;

/** Starts the server in stubs/ for each test and drives the app's screens as a user would. */
public abstract class KioskTest {
    static final String EMAIL = "owner@harbourgrill.test";
    static final String PASSWORD = "harbour42";

    FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        serve(FeedbackServer.seed());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void serve(String seed) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new FeedbackServer(seed);
        System.setProperty("dini.server", server.start());
    }

    /** Points the app at a port of this machine where nothing listens. */
    static void serverDown() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("dini.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Saves the seeded account as a sign-in does. */
    static void saveUser() {
        prefs().setUsername(EMAIL);
        prefs().setPassword(PASSWORD);
        prefs().setCurrentDbVersion(1);
        prefs().setRestaurantName("Harbour Grill");
    }

    /** Launches the app with no saved user and gives the sign-in screen it opens. */
    static Activity openSignIn(boolean tableMode) {
        return KioskHost.open(shadowOf(KioskHost.launch()).getNextStartedActivity(), tableMode);
    }

    /** Signs in on the sign-in screen and gives the screen that it opens. */
    static Intent signIn(String email, String password, boolean tableMode) {
        Activity login = openSignIn(tableMode);
        type(login, R.id.email_sign_in_edit_text, email);
        type(login, R.id.password_sign_in_edit_text, password);
        click(login, R.id.login_button);
        return KioskHost.nextScreen(login);
    }

    /** Opens the screen by its own intent, as the screen before it would. */
    static Activity open(Class<? extends Activity> screen, boolean tableMode) {
        return KioskHost.open(new Intent(RuntimeEnvironment.getApplication(), screen), tableMode);
    }

    /** Measures and lays out the view at a tablet's size, as a frame on screen would. */
    static void layOut(View view) {
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 2000, 2000);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    static void assertScreen(Class<? extends Activity> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** The message of the app's alert dialog on screen, if one shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.text);
        return text == null ? null : text.getText().toString();
    }

    static void assertDialog(String expected) {
        KioskHost.idleUntil(() -> expected.equals(dialogText()));
        assertEquals(expected, dialogText());
    }

    static void assertToast(String expected) {
        KioskHost.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
