/*
 * Exercises the sign-in screen: a good sign-in opening the form and saving the account, field
 * checks that stop before any request, and the message each failing request brings: refused
 * credentials, no network, no server listening, or an HTTP error with a JSON body. Every test
 * starts from a fresh launch with no saved user.
 */
package com.evretor.dini.feedbackkiosk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import stubserver.KioskHost;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends KioskTest {

    @Test
    public void seededAccountOpensFormWithRestaurantName() {
        Activity form = KioskHost.open(signIn(EMAIL, PASSWORD, false), false);

        assertEquals(SubmitFeedbackActivity.class, form.getClass());
        assertEquals("Harbour Grill",
                ((TextView) form.findViewById(R.id.restaurant_name_head)).getText().toString());
        assertEquals("12 Quay Street, Portside",
                ((TextView) form.findViewById(R.id.restaurant_address)).getText().toString());
        // The account and database version 1 are stored once sign-in succeeds.
        assertEquals(EMAIL, prefs().getUsername());
        assertEquals(PASSWORD, prefs().getPassword());
        assertEquals(1, prefs().getCurrentDbVersion());
    }

    @Test
    public void emptyFieldsShowErrors() {
        Activity login = openSignIn(false);
        click(login, R.id.login_button);
        // The email is checked first; the password error shows only once an email is filled in.
        assertEquals("Enter email", error(login, R.id.email_sign_in_edit_text));

        type(login, R.id.email_sign_in_edit_text, EMAIL);
        click(login, R.id.login_button);
        assertEquals("Enter password", error(login, R.id.password_sign_in_edit_text));
        // Neither empty case sends a sign-in request.
        assertEquals(0, server.calls("authenticateUser"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity login = openSignIn(false);
        type(login, R.id.email_sign_in_edit_text, EMAIL);
        type(login, R.id.password_sign_in_edit_text, "harbour43");
        click(login, R.id.login_button);

        assertDialog("Incorrect username or password");
        // A refused sign-in stores nothing, leaving the username empty.
        assertEquals("", prefs().getUsername());
    }

    @Test
    public void noNetworkAsksToCheckConnectivity() {
        Activity login = openSignIn(false);
        // The network goes away only after the sign-in screen is open, so only the sign-in request
        // meets it.
        offline();
        type(login, R.id.email_sign_in_edit_text, EMAIL);
        type(login, R.id.password_sign_in_edit_text, PASSWORD);
        click(login, R.id.login_button);

        assertDialog("Please check your internet connectivity");
    }

    @Test
    public void serverDownShowsIssueMessage() throws Exception {
        serverDown();
        Activity login = openSignIn(false);
        type(login, R.id.email_sign_in_edit_text, EMAIL);
        type(login, R.id.password_sign_in_edit_text, PASSWORD);
        click(login, R.id.login_button);

        assertDialog("We are currently experiencing some issues, please try again later. "
                + "If the problem persists, contact customer support");
    }

    @Test
    public void httpErrorShowsItsMessage() throws Exception {
        // Port 0 takes any free loopback port; every path answers HTTP 400 with a JSON body whose
        // message field becomes the toast.
        HttpServer failing = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"Request rejected\"}".getBytes();
            exchange.sendResponseHeaders(400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        failing.start();
        System.setProperty("dini.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            Activity login = openSignIn(false);
            type(login, R.id.email_sign_in_edit_text, EMAIL);
            type(login, R.id.password_sign_in_edit_text, PASSWORD);
            click(login, R.id.login_button);

            assertToast("Request rejected");
        } finally {
            // Stopped in finally so the port closes even when the toast check fails.
            failing.stop(0);
        }
    }
}
