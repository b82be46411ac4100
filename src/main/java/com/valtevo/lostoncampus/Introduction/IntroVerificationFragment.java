/*
 * Runs the email-verification page of the intro flow. proceed creates the account through the
 * email or Facebook API call, chosen by the stored Facebook flag. On a successful create, the
 * reply's token or user data is stored, and a self-reposting handler runnable then polls the
 * user-details API every 2000 ms. The first details reply with a non-null verified-at field saves
 * the user, clears the handler and calls the host's onVerified. The checking flag and uiHandler
 * are shared by the create callbacks, the poll runnable and onDetach, which clears all pending
 * posts. isFacebookLogin is only set in onViewCreated, so proceed must run after it or it takes
 * the email path.
 */
package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.model.ProfileField;
import com.valtevo.lostoncampus.model.StudentProfile;
import com.wang.avi.AVLoadingIndicatorView;

import info.hoang8f.widget.FButton;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement IntroVerificationListener, which onAttach checks. The create
 * error dialogs also cast getActivity() to Introduction to report failure.
 */
public class IntroVerificationFragment extends Fragment implements IntroPage {

    // parameter arg
    private String extraParam;
    /**
     * Read from the arguments in onCreate; when true, onViewCreated disables the change-email
     * button.
     */
    private boolean userExists;
    /**
     * Set from the stored Facebook-login flag in onViewCreated and false until then; it picks
     * which create call proceed makes.
     */
    private boolean isFacebookLogin;
    /**
     * Email read from prefs in onViewCreated. It stays the string "null" when none is stored, and
     * is put into the resend dialog text as is.
     */
    private String userEmail;

    /**
     * Preferences file opened in onCreate; the user token, Facebook token, email and Facebook-flow
     * flag used here are read from or written to it.
     */
    private SharedPreferences prefs;

    // listener
    private IntroVerificationListener listener;

    private Typeface fontMedium;
    private Typeface fontBold;
    private Typeface fontBook;
    private Typeface fontBlack;

    private TextView emailText;

    private LinearLayout loaderLayout;
    private TextView loaderStatusText;
    private AVLoadingIndicatorView loader;

    private FButton resendButton;
    private FButton changeButton;

    /**
     * Created in onCreate and carries the repeating poll; removing all its callbacks and messages
     * is the only way polling stops.
     */
    private Handler uiHandler;
    // True from a scheduled check until a verified reply ends it, so replies still in flight then
    // are ignored.
    private boolean checking;

    public IntroVerificationFragment() {
        // Required empty public constructor
    }

    /**
     * Sets colors and the enabled state together, so the disabled palette always goes with a
     * button that cannot be clicked and the orange palette with one that can.
     */
    private void setChangeButtonState(boolean enable) {
        if (!enable) {
            this.changeButton.setButtonColor(getResources().getColor(R.color.colorBtnDisabledPrimary));
            this.changeButton.setShadowColor(getResources().getColor(R.color.colorBtnDisabledSecondary));
            this.changeButton.setTextColor(getResources().getColor(R.color.colorBtnDisabledText));
            this.changeButton.setEnabled(false);
        } else {
            this.changeButton.setButtonColor(getResources().getColor(R.color.colorBlandOrangeButton));
            this.changeButton.setShadowColor(getResources().getColor(R.color.colorLOCOrange));
            this.changeButton.setTextColor(getResources().getColor(R.color.colorLOCOrange));
            this.changeButton.setEnabled(true);
        }
    }

    /**
     * Stores both values under the keys that onCreate reads back into userExists and extraParam.
     */
    public static IntroVerificationFragment newInstance(boolean existingUser, String flowType) {
        IntroVerificationFragment fragment = new IntroVerificationFragment();
        Bundle args = new Bundle();
        args.putBoolean("paramUserExists", existingUser);
        args.putString("param2", flowType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {

        return "Introduction - Verification";
    }

    /**
     * This page has no input to validate, so it always reports a selection made and Next enabled.
     */
    @Override
    public boolean isSelectionMade() {

        return true;
    }

    @Override
    public boolean isNextEnabled() {
        return true;
    }

    @Override
    public void attemptForward() {

    }

    /**
     * Entry point when the page loads: it only starts account creation, and the create reply
     * starts polling.
     */
    @Override
    public void proceed() {
        Timber.d("LOC-INTRO", "Verification - on page loaded");

        if (!isFacebookLogin) {
            // email sign-up verification page
            createEmailAccount();
        } else {
            // facebook verification page
            createFacebookAccount();
        }


    }

    /**
     * Performs one poll by loading the stored account and requesting its details; the reply
     * decides whether verification is done. It returns early once the fragment is detached, since
     * the client needs a Context. Errors are ignored, so the next scheduled poll is the retry.
     */
    public void checkVerification() {
        if (this.getContext() == null) {
            return;
        }

        // ping api for user profile to check verification
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onError(ApiAction apiAction, String errorMessage) {

            }

            @Override
            public void onStart(ApiAction apiAction) {

            }

            @Override
            public void onSuccess(ApiAction apiAction, JSONObject response) {
                // User details response returned
                if (apiAction == ApiAction.USER_DETAILS) {

                    try {
                        JSONObject data = response.getJSONObject("data");

                        // isNull is true for a missing or JSON-null verified-at field, so only a
                        // real value counts as verified. A reply without a data object throws, is
                        // only logged, and polling continues.
                        if (!data.isNull(ProfileField.VERIFIED_AT.getValue())) {
                            // user is verified, exit fragment and continue to auth
                            Timber.d("LOC-AUTH", "Verification successful! " + response.toString());

                            // The user is saved on every verified reply, including one that
                            // arrives after checking was already cleared.
                            saveUser(response);

                            // Several polls can be in flight at once, so checking lets only the
                            // first verified reply call onVerified. For example, if the polls at
                            // 2000 and 4000 ms both come back verified, the first clears checking
                            // and the second only saves the user.
                            if (listener != null && checking) {
                                checking = false;

                                // Stop the handler registered for the check
                                uiHandler.removeCallbacksAndMessages(null);

                                listener.onVerified();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        };

        StudentVipClient apiClient = new StudentVipClient(this.getContext(), callback);
        StudentProfile profile = apiClient.loadAccountFromPrefs();

        apiClient.getUserDetails(profile);
    }

    /**
     * Creates the server account for a Facebook login and starts polling on success. On failure it
     * shows a dialog that ends the intro activity with an error tag.
     */
    public void createFacebookAccount() {
        if (this.getContext() == null) {
            return;
        }

        ApiCallback callback = new ApiCallback() {

            @Override
            public void onError(ApiAction apiAction, String errorMessage) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(IntroVerificationFragment.this.getContext());
                alertBuilder.setTitle("Account Creation");
                alertBuilder.setMessage("Oops, looks like we couldn't create your account. Please check your network connection and try again.");

                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Any dismissal, by OK or otherwise, fires this listener, so every create error
                // ends in finishWithError.
                alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Introduction) IntroVerificationFragment.this.getActivity()).finishWithError("Verification: FB Create");
                    }
                });

                alertBuilder.create().show();
            }

            @Override
            public void onStart(ApiAction apiAction) {

            }

            @Override
            public void onSuccess(ApiAction apiAction, JSONObject response) {
              // Create user response
              if (apiAction == ApiAction.OAUTH_CREATE) {
                  Timber.d("LOC-AUTH", "Facebook user created");
                  // Null when any level of the data and access-token path is missing; in that case
                  // the user data is stored from the response instead.
                  String token = extractToken(response);

                  // save token if returned

                  if (token != null) {
                      prefs.edit().putString(getString(R.string.USER_TOKEN), token).apply();
                  } else {
                      // token missing, load user data if possible
                      saveUser(response);
                  }

                  // Clears any earlier poll before scheduling, so a repeated create success cannot
                  // leave two polling loops posting on the handler.
                  if (uiHandler != null) {
                      uiHandler.removeCallbacksAndMessages(null);
                  }

                  // Schedule initial check
                  scheduleVerificationCheck(2000);
              }
            }
        };

        final StudentVipClient apiClient = new StudentVipClient(this.getContext(), callback);

        // Grab the FB token from prefs if it exists
        if (isFacebookLogin) {
            // "null" is the absent marker. A stored Facebook token is copied into USER_TOKEN here,
            // before the account is loaded from prefs below.
            String fbToken = prefs.getString(getString(R.string.USER_FB_TOKEN), "null");

            if (!fbToken.equals("null")) {
                // FB token found, set for API as user token
                prefs.edit().putString(getString(R.string.USER_TOKEN), fbToken).apply();
            }
        }


        StudentProfile profile = apiClient.loadAccountFromPrefs();

        apiClient.createOauthAccount(profile);
    }

    /**
     * Follows the same flow as createFacebookAccount but calls createUser and reacts only to
     * CREATE_USER replies. Failure reports its own tag to finishWithError.
     */
    public void createEmailAccount() {
        if (this.getContext() == null) {
            return;
        }

        ApiCallback callback = new ApiCallback() {

            @Override
            public void onError(ApiAction apiAction, String errorMessage) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(IntroVerificationFragment.this.getContext());
                alertBuilder.setTitle("Account Creation");
                alertBuilder.setMessage("Oops, looks like we couldn't create your account. Please check your network connection and try again.");

                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Introduction) IntroVerificationFragment.this.getActivity()).finishWithError("Verification: User Create");
                    }
                });

                alertBuilder.create().show();
            }

            @Override
            public void onStart(ApiAction apiAction) {

            }

            @Override
            public void onSuccess(ApiAction apiAction, JSONObject response) {
                // Create user response
                if (apiAction == ApiAction.CREATE_USER) {
                    Timber.d("LOC-AUTH", "User created");
                    String token = extractToken(response);

                    // save token if returned

                    if (token != null) {
                        prefs.edit().putString(getString(R.string.USER_TOKEN), token).apply();
                    } else {
                        // token missing from response, load user data if possible
                        saveUser(response);
                    }

                    if (uiHandler != null) {
                        uiHandler.removeCallbacksAndMessages(null);
                    }

                    // Schedule initial check
                    scheduleVerificationCheck(2000);
                }
            }
        };

        final StudentVipClient apiClient = new StudentVipClient(this.getContext(), callback);
        StudentProfile profile = apiClient.loadAccountFromPrefs();
        // Debug logging only: the last name straight from prefs (with default "oops"), the
        // profile's last name, and the profile's parameter map as JSON.
        Timber.d("LOC-AUTH", "Create Email Account lastName: " + prefs.getString(getString(R.string.USER_LAST_NAME), "oops"));
        Timber.d("LOC-AUTH", "Create Email Account Previous Last Name:" + profile.getLastName());
        JSONObject test = new JSONObject((profile.toParamMap()));
        Timber.d("LOC-AUTH", "Create Email Account Previous: " + test.toString());
        apiClient.createUser(profile);
    }

    /**
     * Walks data, then the access-token object, then the access-token string, using the same field
     * name at both inner levels. With K as that name, {"data":{K:{K:"abc"}}} gives "abc". org.json
     * getters throw on a missing key, so any missing level lands in the catch and the method
     * returns null.
     */
    public String extractToken(JSONObject response) {

        try {
            JSONObject data = response.getJSONObject("data");

            if (data != null) {
                // Data object found, get the token object and check for token string, if found return
                JSONObject aToken = data.getJSONObject(ProfileField.ACCESS_TOKEN.getValue());

                if (aToken != null) {
                    // Token JSON object found, attempt to extract token string
                    String tokenStr = aToken.getString(ProfileField.ACCESS_TOKEN.getValue());

                    if (tokenStr != null) {
                        // Access token string found, return string
                        return tokenStr;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // User token not found
        return null;
    }

    /**
     * Asks the API to resend the verification email to the stored account's email. Both outcomes
     * are only logged, so the reply itself gives the user no feedback.
     */
    public void sendVerification() {
        if (this.getContext() == null) {
            return;
        }

        Timber.d("LOC-AUTH", "Send verification called!");

        ApiCallback callback = new ApiCallback() {

            @Override
            public void onError(ApiAction apiAction, String errorMessage) {

            }

            @Override
            public void onStart(ApiAction apiAction) {

            }

            @Override
            public void onSuccess(ApiAction apiAction, JSONObject response) {
                // Send verification
                if (apiAction == ApiAction.SEND_VERIFICATION) {
                    Timber.d("LOC-AUTH", "Verification sent!");
                }
            }
        };

        StudentVipClient apiClient = new StudentVipClient(this.getContext(), callback);
        StudentProfile profile = apiClient.loadAccountFromPrefs();

        apiClient.sendVerification(profile.getEmail());
    }

    /**
     * Sets checking and posts a runnable that polls after interval ms and then reposts itself with
     * the same delay. With 2000 it polls at about 2 s, 4 s, 6 s and so on, until the handler is
     * cleared on verification or in onDetach. Before onCreate creates the handler, it does
     * nothing.
     */
    public void scheduleVerificationCheck(final int interval) {

        if (uiHandler == null) {
            return;
        }
        checking = true;

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.d("LOC-AUTH", "Verification sent by handler!");
                checkVerification();

                // Reposts right after starting the async check, so replies can overlap with the
                // next poll; the checking flag is what handles that.
                uiHandler.postDelayed(this, interval);
            }
        }, interval);
    }

    /**
     * Hands the raw response to storeUserFromJson on a client with no callback, and returns early
     * once detached.
     */
    public void saveUser(JSONObject response) {
        if (this.getContext() == null) {
            return;
        }

        // use client to process response and save user data
        StudentVipClient apiClient = new StudentVipClient(this.getContext(), null);
        apiClient.storeUserFromJson(response);
    }

    /**
     * Fails with a RuntimeException when the host does not implement IntroVerificationListener, so
     * a wrong host is caught at attach time rather than at verification.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroVerificationListener) {
            listener = (IntroVerificationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIntroVerificationInteractionListener");
        }
    }

    /**
     * Reads the arguments, opens prefs, loads the four Gotham fonts from assets and creates the
     * handler. The fonts must exist before onViewCreated applies them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userExists = getArguments().getBoolean("paramUserExists");
            extraParam = getArguments().getString("param2");
        }

        prefs = this.getContext().getSharedPreferences(this.getContext().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);


        fontMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
        fontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
        fontBook = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Book.ttf");
        fontBlack = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Gotham-Black.ttf");

        uiHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_verification, container, false);

        return view;
    }

    /**
     * Removes every pending post, which stops polling, and drops the listener, so late details
     * replies cannot call onVerified on a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the shared title layout with this page's text and hides its two image views. It then
     * binds the email, loader and button views and wires both buttons. It also sets
     * isFacebookLogin, which proceed relies on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set titles

        View titleLayout = view.findViewById(R.id.titleIntroVerification);
        TextView titleView = (TextView) titleLayout.findViewById(R.id.textViewIntroTitle);
        TextView captionView = (TextView) titleLayout.findViewById(R.id.textViewIntroCaption);

        // We don't want the panda in this view

        ImageView pandaImage = (ImageView) titleLayout.findViewById(R.id.imgIntroPanda);
        ImageView talkLineImage = (ImageView) titleLayout.findViewById(R.id.imgIntroTalkingLine);

        titleView.setTypeface(fontBold);
        titleView.setText("Verify Email");
        captionView.setTypeface(fontBook);
        captionView.setText("Check your email and click the verification link.");

        pandaImage.setVisibility(View.GONE);
        talkLineImage.setVisibility(View.GONE);

        // Grab views
        emailText = (TextView) view.findViewById(R.id.textViewIntroVerificationEmail);
        emailText.setTypeface(fontMedium);

        loaderLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIntroVerificationLoader);
        loaderStatusText = (TextView) view.findViewById(R.id.textViewIntroVerificationLoaderStatus);
        loaderStatusText.setTypeface(fontBlack);
        loader = (AVLoadingIndicatorView) view.findViewById(R.id.aviIntroVerification);

        changeButton = (FButton) view.findViewById(R.id.fBtnIntroVerificationChange);
        changeButton.setTypeface(fontMedium);

        resendButton = (FButton) view.findViewById(R.id.fBtnIntroVerificationResend);
        resendButton.setTypeface(fontMedium);

        // set email from prefs

        userEmail = prefs.getString(getString(R.string.USER_EMAIL), "null");
        // When no email is stored, the view keeps its layout text.
        if (!userEmail.equals("null")) {
            emailText.setText(userEmail);
        }

        // disable change button if existing user
        if (userExists) {
            setChangeButtonState(false);
        }



        // Remember which auth flow is used
        isFacebookLogin = prefs.getBoolean(getString(R.string.PREFS_FACEBOOK_LOGIN), false);

        // setup listeners

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation dialog below is shown at once, without waiting for the API
                // reply.
                sendVerification();

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

                alertBuilder.setTitle("Account Verification");
                alertBuilder.setMessage("Verification link re-sent to " + userEmail + ". If you do not see it right away please check your junk folder.");

                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertBuilder.create().show();

            }
        });

        // Delegates to the host; for existing users this button has been disabled.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeEmail();
                }
            }
        });
    }

    @Override
    public void onPageVisible() {

    }

    /**
     * Implemented by the host activity: onVerified fires after the first verified details reply,
     * and onChangeEmail fires from the change button.
     */
    public interface IntroVerificationListener {
        void onVerified();

        void onChangeEmail();
    }
}
