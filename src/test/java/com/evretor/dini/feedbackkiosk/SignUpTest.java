/*
 * Covers the sign-up tab of the sign-in screen: switching forms, the two dialogs after a
 * successful sign-up, the pending notice when the new account signs in before activation, and
 * field and server errors. openSignUp leaves the screen on that tab, and signUp fills the three
 * fields and presses the button.
 */
package com.evretor.dini.feedbackkiosk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends KioskTest {

    private static Activity openSignUp() {
        Activity login = openSignIn(false);
        click(login, R.id.sign_up_tab_textview);
        return login;
    }

    private static void signUp(Activity login, String name, String email, String password) {
        type(login, R.id.name_edit_text, name);
        type(login, R.id.email_edit_text, email);
        type(login, R.id.password_signup_edit_text, password);
        click(login, R.id.signup_button);
    }

    @Test
    public void newAccountIsPendingUntilActivated() {
        Activity login = openSignUp();
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_form).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());

        signUp(login, "Corner Bistro", "chef@cornerbistro.test", "bistro9");
        assertDialog("Sign up success");
        // Each OK closes one dialog; closing the second brings back the sign-in form.
        clickInDialog(R.id.dialogButtonOK);
        assertDialog(login.getString(R.string.sign_up_success_dialog));
        clickInDialog(R.id.dialogButtonOK);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.signup_form).getVisibility());

        type(login, R.id.email_sign_in_edit_text, "chef@cornerbistro.test");
        type(login, R.id.password_sign_in_edit_text, "bistro9");
        click(login, R.id.login_button);
        // The new account cannot sign in yet and gets the pending-validation message instead.
        assertDialog(login.getString(R.string.pending_validation_msg));
    }

    @Test
    public void emptyFieldsShowErrors() {
        Activity login = openSignUp();
        click(login, R.id.signup_button);
        // Fields are checked name, email, password in turn, each error showing only once the
        // fields before it are filled.
        assertEquals("Enter name", error(login, R.id.name_edit_text));

        type(login, R.id.name_edit_text, "Corner Bistro");
        click(login, R.id.signup_button);
        assertEquals("Enter email", error(login, R.id.email_edit_text));

        type(login, R.id.email_edit_text, "chef@cornerbistro.test");
        click(login, R.id.signup_button);
        assertEquals("Enter password", error(login, R.id.password_signup_edit_text));
        assertEquals(0, server.calls("addNewRestaurant"));
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        Activity login = openSignUp();
        signUp(login, "Harbour Grill Two", EMAIL, "other1");
        assertDialog("This email is already in use");
        clickInDialog(R.id.dialogButtonOK);

        // The earlier dialog is closed first so the latest dialog is the new one; a name of only
        // spaces ends in "Sign up failed".
        signUp(login, "   ", "chef@cornerbistro.test", "bistro9");
        assertDialog("Sign up failed");
    }
}
