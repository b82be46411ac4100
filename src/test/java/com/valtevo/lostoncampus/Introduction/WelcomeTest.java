/*
 * Checks that opening the Welcome screen clears a stored sign-in, and that its two buttons start
 * Introduction in the sign-up and login flows.
 */
package com.valtevo.lostoncampus.Introduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void showingWelcomeSignsOutAndItsButtonsOpenSignUpAndLogin() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so the values are visible to the
        // activity built next.
        prefs.edit().putString(app.getString(R.string.USER_TOKEN), "token")
                .putString(app.getString(R.string.USER_PASSWORD), "secret")
                .putBoolean(app.getString(R.string.PREFS_FACEBOOK_LOGIN), true).apply();

        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertFalse(prefs.contains(app.getString(R.string.USER_TOKEN)));
        assertFalse(prefs.contains(app.getString(R.string.USER_PASSWORD)));
        // The read defaults to true, so false means the flag was rewritten to false rather than
        // removed.
        assertFalse(prefs.getBoolean(app.getString(R.string.PREFS_FACEBOOK_LOGIN), true));

        welcome.findViewById(R.id.btnJoinEmail).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // login button's intent.
        Intent signUp = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), signUp.getComponent().getClassName());
        assertEquals(AuthFlowType.SIGN_UP_EMAIL, signUp.getSerializableExtra(app.getString(R.string.INTENT_INTRODUCTION)));

        welcome.findViewById(R.id.linearLayoutLoginText).performClick();
        Intent login = shadowOf(welcome).getNextStartedActivity();
        // Both buttons open the same activity, so the flow extra is what tells them apart.
        assertEquals(AuthFlowType.LOGIN_USER, login.getSerializableExtra(app.getString(R.string.INTENT_INTRODUCTION)));
    }
}
