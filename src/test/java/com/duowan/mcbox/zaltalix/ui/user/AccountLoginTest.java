/*
 * Robolectric tests of LoginActivity against the servers StandIns runs. StandIns.udb.register
 * creates an account and returns its yyuid, loginScreen fills the form and clicks login, and the
 * tests then poll with StandIns.waitFor for the asynchronous outcome. A success is checked through
 * the activity result and the UserSession and ConnectManager singletons. Because those singletons
 * outlive each test, a refusal is judged against the user id captured by startSessionUser
 * beforehand rather than a fixed value.
 */
package com.duowan.mcbox.zaltalix.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The account login: account and password through the UDB login, then the lobby's login. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * setup creates, starts and resumes the activity before the fields are filled; the method
     * returns right after the click without waiting for any answer.
     */
    private static LoginActivity loginScreen(String account, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.account_edit)).setText(account);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.account_login_btn).performClick();
        return screen;
    }

    /** The user of the visitor login that the app's start makes, once it is done. */
    private static long startSessionUser() {
        // Blocks up to 10 s until the session can connect and then returns its user id; a
        // timed-out wait fails the calling test.
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        return UserSession.getInstance().getUserId();
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.login_status_text)).getText().toString();
    }

    @Test
    public void accountLoginMakesTheSessionTheAccountsAndReturnsToTheCaller() {
        long yyuid = StandIns.udb.register("steve", "diamond");
        LoginActivity screen = loginScreen("steve", "diamond");
        // The screen finishes only once the whole login is done, so the test polls isFinishing
        // before it reads the result.
        StandIns.waitFor("the login to finish", 10000, screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserSession session = UserSession.getInstance();
        // The session now holds the yyuid that register returned and is no longer a visitor.
        assertEquals(yyuid, session.getUserId());
        assertFalse(session.isVisitor());
        assertTrue(session.isConnectable());
        // The connector accepts the token that the lobby's login gave the account.
        StandIns.waitFor("the connection as the account", 10000, () -> ConnectManager.getInstance().isConnected());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreShownAndKeepTheSession() {
        StandIns.udb.register("alex", "emerald");
        // Taken before either refusal so the end of the test can show that neither replaced the
        // session's user.
        long before = startSessionUser();

        LoginActivity wrong = loginScreen("alex", "gold");
        String wrongText = wrong.getString(R.string.login_wrong_password);
        // Polls until the status text equals the wrong-password string; the screen must stay open
        // after it.
        StandIns.waitFor("the refusal", 10000, () -> wrongText.equals(status(wrong)));
        assertFalse(wrong.isFinishing());

        // An account that was never registered gets its own message, login_no_account, instead of
        // the wrong-password one.
        LoginActivity unknown = loginScreen("nobody", "gold");
        String unknownText = unknown.getString(R.string.login_no_account);
        StandIns.waitFor("the refusal", 10000, () -> unknownText.equals(status(unknown)));
        assertFalse(unknown.isFinishing());

        assertEquals(before, UserSession.getInstance().getUserId());
    }

    @Test
    public void emptyFormIsRefusedBeforeAnyRequest() {
        // Both fields empty gives only the empty-account message, so the account is checked first.
        // The status is read right after the click with no wait, which shows the check needs no
        // request.
        LoginActivity screen = loginScreen("", "");
        assertEquals(screen.getString(R.string.login_account_empty), status(screen));
        screen = loginScreen("herobrine", "");
        assertEquals(screen.getString(R.string.login_password_empty), status(screen));
    }

    @Test
    public void aTokenTheUdbLoginDidNotGiveIsRefusedAndTheSessionStays() {
        long before = startSessionUser();
        long yyuid = StandIns.udb.register("guest2", "pw");
        boolean[] failed = new boolean[1];
        // Calls the lobby login directly with a token the UDB login never issued; only onFailure
        // sets the flag, held in an array so the anonymous class can write it.
        ConnectManager.getInstance().login(yyuid, "forged", new ConnectManager.LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        StandIns.waitFor("the refusal", 10000, () -> failed[0]);
        assertEquals(before, UserSession.getInstance().getUserId());
    }

    @Test
    public void theFormIsFilledFromTheCallersExtras() {
        // The "username" and "password" extras of the launching intent prefill both fields.
        Intent intent = new Intent().putExtra("username", "steve").putExtra("password", "diamond");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("steve", ((EditText) screen.findViewById(R.id.account_edit)).getText().toString());
        assertEquals("diamond", ((EditText) screen.findViewById(R.id.password_edit)).getText().toString());
    }
}
