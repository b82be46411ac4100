/*
 * Runs the welcome screen that starts the sign-up or login flow. onCreate styles the status bar
 * and text, looks up the analytics object, and wires the join button to openSignUp and the login
 * row to openLogin. Each of those logs an Action event and starts Introduction with the matching
 * AuthFlowType. Every onResume clears stored session values and logs a screen view, so returning
 * here removes the stored token, password and verified-at time.
 */
package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.OverlayLoaderView;
import com.valtevo.lostoncampus.R;

import info.hoang8f.widget.FButton;

public class Welcome extends AppCompatActivity {

    SharedPreferences prefs;
    private Typeface mediumFont;
    private Typeface boldFont;
    private Typeface bookFont;
    private Typeface blackFont;

    FButton joinEmailButton;
    TextView loginTextView;
    LinearLayout loginContainer;

    private OverlayLoaderView loaderOverlay;

    private FirebaseAnalytics analytics;

    private String screenName;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorActionbar));
        }

        // If the application object fails the cast or getAnalytics throws, analytics and
        // screenName stay null; the screen-view logging in onResume swallows any exception in the
        // same way.
        try {
            analytics = ((LocApplication) getApplication()).getAnalytics();
            screenName = "Welcome";
        } catch (Exception e)
        {

        }

        // Fonts are loaded before setContentView but applied only after the views exist below.
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.ttf");
        bookFont = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Book.ttf");
        blackFont = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Black.ttf");

        prefs = getSharedPreferences(
                getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        setContentView(R.layout.activity_welcome);

        TextView welcomeTitle = findViewById(R.id.textViewWelcomeTitle);

        welcomeTitle.setTypeface(boldFont);

        joinEmailButton = findViewById(R.id.btnJoinEmail);
        joinEmailButton.setTypeface(mediumFont);

        TextView welcomeTitleAccount = findViewById(R.id.txtWelcomeAccount);
        welcomeTitleAccount.setTypeface(mediumFont);

        loginTextView = findViewById(R.id.txtWelcomeLogin);
        loginTextView.setTypeface(mediumFont);

        loginContainer = findViewById(R.id.linearLayoutLoginText);

        loaderOverlay = findViewById(R.id.viewOverlayLoader);

        joinEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignUp();
            }
        });

        // The whole login row is clickable, not just its text.
        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each change is a separate editor applied asynchronously; together they clear the token,
        // verified-at time and password, and mark the session as not a Facebook login, on every
        // return to this screen.
        prefs.edit().remove(getString(R.string.USER_TOKEN)).apply();
        prefs.edit().remove(getString(R.string.USER_VERIFIED_AT)).apply();
        prefs.edit().putBoolean(getString(R.string.PREFS_FACEBOOK_LOGIN), false).apply();
        prefs.edit().remove(getString(R.string.USER_PASSWORD)).apply();

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Logs a flag under the Action event, then opens Introduction; the enum travels as a
     * Serializable extra under the INTENT_INTRODUCTION key.
     */
    public void openSignUp() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("email_sign_up_button",true);
        analytics.logEvent("Action",bundle);

        Intent openIntroduction;
        openIntroduction = new Intent(getApplicationContext(), Introduction.class);
        openIntroduction.putExtra(getString(R.string.INTENT_INTRODUCTION), AuthFlowType.SIGN_UP_EMAIL);
        startActivity(openIntroduction);
    }

    /**
     * Same steps as openSignUp, but with its own analytics flag and the LOGIN_USER flow.
     */
    public void openLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("login_button_clicked",true);
        analytics.logEvent("Action",bundle);

        Intent openIntroduction;
        openIntroduction = new Intent(getApplicationContext(), Introduction.class);
        openIntroduction.putExtra(getString(R.string.INTENT_INTRODUCTION), AuthFlowType.LOGIN_USER);
        startActivity(openIntroduction);
    }
}
