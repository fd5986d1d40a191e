/*
 * Drives LoginSignUpActivity against StandIn's server, which is started once for the class.
 * Sign-up and login must both reach MainActivity and store the login. A taken name or a wrong
 * password must keep the screen open and show the server's message as a toast.
 */
package com.galvitor.popcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSignUpActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.startServer(3);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stopServer();
    }

    /**
     * Builds a new screen, types the name into editText1 and the password into editText2, and
     * clicks the given button. It then blocks until the screen finishes or a toast appears,
     * because the request completes off the UI thread.
     */
    private static LoginSignUpActivity submit(int buttonId, String username, String password) throws Exception {
        final LoginSignUpActivity screen = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText(username);
        ((EditText) screen.findViewById(R.id.editText2)).setText(password);
        // Clearing earlier toasts keeps one left over from a previous step from ending the wait at
        // once.
        ShadowToast.reset();
        screen.findViewById(buttonId).performClick();
        StandIn.waitUntil(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        return screen;
    }

    private static void assertReachedMainWithLogin(LoginSignUpActivity screen) {
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        SharedPreferences preferences = screen.getSharedPreferences("POPCORN_APP", 0);
        assertEquals("yes", preferences.getString("logged", ""));
        // The user id handed to MainActivity must match the stored one and must not be empty.
        assertEquals(main.getStringExtra("user_id"), preferences.getString("user_id", ""));
        assertFalse(preferences.getString("user_id", "").isEmpty());
    }

    @Test
    public void signUpAndLogInReachMainScreenAndStoreTheLogin() throws Exception {
        // button1 signs up and button2 logs in, as the two calls in this test use them.
        LoginSignUpActivity signUp = submit(R.id.button1, "ann", "secret");
        assertReachedMainWithLogin(signUp);
        String signUpToken = signUp.getSharedPreferences("POPCORN_APP", 0).getString("auth_token", "");
        assertFalse(signUpToken.isEmpty());

        LoginSignUpActivity logIn = submit(R.id.button2, "ann", "secret");
        assertReachedMainWithLogin(logIn);
        // Each login gets a fresh auth token, so it must differ from the one sign-up stored.
        assertNotEquals(signUpToken, logIn.getSharedPreferences("POPCORN_APP", 0).getString("auth_token", ""));
    }

    @Test
    public void takenNameAndWrongPasswordToastTheServersMessage() throws Exception {
        submit(R.id.button1, "bob", "secret");

        // A second sign-up with bob's name fails and leaves the screen open.
        assertFalse(submit(R.id.button1, "bob", "other").isFinishing());
        assertEquals("Username has already been taken", ShadowToast.getTextOfLatestToast());

        assertFalse(submit(R.id.button2, "bob", "wrong").isFinishing());
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
    }
}
