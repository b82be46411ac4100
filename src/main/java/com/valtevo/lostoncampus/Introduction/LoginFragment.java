/*
 * Introduction login page. When both fields have text and no login has succeeded yet, the login
 * button saves the credentials and runs a chain of requests: first login, then a details read. The
 * details response is stored and checked for a verification date, and the outcome reaches the host
 * through LoginStatusListener. In every other case the tap becomes a forward request to the host.
 * The forgot link sends a password reminder for the entered email and reports exactly one result
 * on the UI thread. loggedIn connects the network outcome to the IntroPage checks.
 */
package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.ProfileField;
import com.valtevo.lostoncampus.model.StudentVipClient;

import info.hoang8f.widget.FButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page of the login flows: logs in with email and password, then reads the account to tell
 * a verified user from an unverified one; or asks for a password reminder. The host activity
 * must implement LoginListener and LoginStatusFragment.LoginStatusListener.
 */
public class LoginFragment extends Fragment implements IntroPage {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance stores its two strings in the argument bundle under these keys, and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    /**
     * Both listeners are the host activity, set together in onAttach and cleared in onDetach. The
     * callbacks check them for null because network replies can arrive after the fragment
     * detaches.
     */
    private LoginListener listener;
    private LoginStatusFragment.LoginStatusListener statusListener;
    private SharedPreferences prefs;
    private Typeface boldFont, mediumFont;
    /**
     * Bound in onViewCreated. The IntroPage checks and the click handlers rely on them being set.
     */
    private EditText emailField, passwordField;

    /**
     * Set once the account has been read after a successful login. isSelectionMade reports it.
     */
    private boolean loggedIn = false;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean hasText(EditText field) {
        // A trimmed check, so spaces alone count as empty for both the email and the password.
        return field.getText().toString().trim().length() > 0;
    }

    /**
     * Stores the entered email and password, from which the client builds the login request.
     * The client reports a 401 or 422 as an error and any other failure through onStart.
     */
    private void login() {
        // apply updates the in-memory preferences at once, so a read from preferences right after
        // sees these values. The email is trimmed, but the password keeps any surrounding spaces.
        prefs.edit().putString(getString(R.string.USER_EMAIL), emailField.getText().toString().trim()).apply();
        prefs.edit().putString(getString(R.string.USER_PASSWORD), passwordField.getText().toString()).apply();

        if (listener != null) {
            // The host is told before any request is sent.
            listener.onLoginClicked();
        }

        StudentVipClient client = new StudentVipClient(getContext(), new ApiCallback() {
            @Override
            public void onStart(ApiAction apiAction) {
                // onStart is turned into a connection failure only for the login action. For the
                // details read it is ignored.
                if (apiAction == ApiAction.LOGIN_USER && statusListener != null) {
                    statusListener.onConnectionFailed();
                }
            }

            @Override
            public void onSuccess(ApiAction apiAction, JSONObject response) {
                // Stops if the fragment is detached by the time the reply arrives, because the
                // follow-up client needs a context.
                if (getContext() == null) {
                    return;
                }

                if (apiAction == ApiAction.LOGIN_USER) {
                    // The token is stored by now, so the account can be read.
                    StudentVipClient detailsClient = new StudentVipClient(getContext(), this);
                    detailsClient.getUserDetails(detailsClient.loadAccountFromPrefs());
                } else if (apiAction == ApiAction.USER_DETAILS) {
                    // A client without a callback is used just to store the account from the
                    // response. This happens before loggedIn is set, so isSelectionMade becomes
                    // true only after the account is saved.
                    new StudentVipClient(getContext(), null).storeUserFromJson(response);
                    loggedIn = true;

                    // Starts as unverified. verified becomes true when the response's data object
                    // holds a non-null VERIFIED_AT value. If data is missing, getJSONObject
                    // throws, the exception is printed, and the user is treated as unverified.
                    boolean verified = false;
                    try {
                        verified = !response.getJSONObject("data").isNull(ProfileField.VERIFIED_AT.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (statusListener != null) {
                        // An unverified user gets onLoginUnverified and then onLoginSuccess, in
                        // that order. A verified user gets only onLoginSuccess.
                        if (!verified) {
                            statusListener.onLoginUnverified();
                        }
                        statusListener.onLoginSuccess();
                    }
                }
            }

            @Override
            public void onError(ApiAction apiAction, String error) {
                // With no host attached, errors are dropped silently.
                if (statusListener == null) {
                    return;
                }

                // A login error, such as rejected credentials, is reported as a failed login. An
                // error from the details read is reported as a connection failure, even though the
                // login itself succeeded.
                if (apiAction == ApiAction.LOGIN_USER) {
                    statusListener.onLoginFailed();
                } else {
                    statusListener.onConnectionFailed();
                }
            }
        });

        // Builds the request from the account just written to preferences, so the saved email and
        // password are what get sent.
        client.login(client.loadAccountFromPrefs());
    }

    /**
     * Asks the server to mail a password reminder to the entered email, and tells the host the
     * result on the UI thread.
     */
    private void requestPasswordReminder() {
        // The client carries its own callback, separate from the login one, so reminder results
        // never touch loggedIn.
        StudentVipClient client = new StudentVipClient(getContext(), new ApiCallback() {
            // A success comes twice, from the network thread with an empty object and then with
            // the server's answer (or as a parse error where the answer is empty): the first
            // outcome is the one told.
            private boolean told;

            @Override
            public void onStart(ApiAction apiAction) {
            }

            @Override
            public void onSuccess(ApiAction apiAction, JSONObject response) {
                // Any success counts as sent, whatever the response contains.
                tell(true);
            }

            @Override
            public void onError(ApiAction apiAction, String error) {
                tell(false);
            }

            // Ignores a result if one was already told, or if the fragment has no activity. In the
            // second case told stays false, so a later result can still be reported.
            private void tell(final boolean sent) {
                if (told || getActivity() == null) {
                    return;
                }
                told = true;
                // Moves to the UI thread because results can arrive from the network thread.
                // statusListener is checked inside the Runnable, since the fragment may detach
                // before the Runnable runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusListener != null) {
                            statusListener.onPasswordReminder(sent);
                        }
                    }
                });
            }
        });

        // Sends the trimmed email. The click handler has already made sure it is not empty.
        client.requestPasswordReminder(emailField.getText().toString().trim());
    }

    @Override
    public boolean isSelectionMade() {
        // True only after the details read succeeds. A successful login whose details read fails
        // leaves it false.
        return loggedIn;
    }

    @Override
    public void attemptForward() {
        // Empty fields are marked red.
        if (!hasText(emailField)) {
            // Only marks the fields. Nothing is sent and no status is reported from here.
            emailField.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
        }

        if (!hasText(passwordField)) {
            passwordField.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
        }
    }

    @Override
    public void proceed() {
        // Do nothing
    }

    @Override
    public void onPageVisible() {
        // Do nothing
    }

    @Override
    public boolean isNextEnabled() {
        // The button stays enabled. The click handler decides whether to log in or forward the
        // tap.
        return true;
    }

    @Override
    public String getTitle() {
        return "Introduction - Login";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces. Implementing only one still throws.
        if (context instanceof LoginListener && context instanceof LoginStatusFragment.LoginStatusListener) {
            listener = (LoginListener) context;
            statusListener = (LoginStatusFragment.LoginStatusListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginListener and LoginStatusListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        // This is the same named preferences file the other introduction pages use, so the
        // credentials saved here are shared with them.
        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
        mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_login, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Clearing both listeners stops late network callbacks from reaching a detached host.
        statusListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the title
        View titleView = view.findViewById(R.id.titleIntroLogin);
        TextView title = (TextView) titleView.findViewById(R.id.textViewIntroTitle);
        TextView caption = (TextView) titleView.findViewById(R.id.textViewIntroCaption);
        ImageView img = (ImageView) titleView.findViewById(R.id.imgIntroPanda);

        title.setTypeface(boldFont);
        title.setText("Welcome back");
        // This page has no caption, so the caption view is set to GONE.
        caption.setVisibility(View.GONE);
        img.setImageResource(R.drawable.panda_gesture_vector);

        emailField = (EditText) view.findViewById(R.id.editTextIntroLoginEmail);
        passwordField = (EditText) view.findViewById(R.id.editTextIntroLoginPassword);
        // Only the email field gets the medium font. The password field keeps the font from its
        // layout.
        emailField.setTypeface(mediumFont);

        FButton loginButton = (FButton) view.findViewById(R.id.fBtnIntroLogin);
        loginButton.setTypeface(mediumFont);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once logged in, or with a field left empty, the tap goes to the host as a
                // forward attempt: it moves on or marks the empty fields.
                if (!loggedIn && hasText(emailField) && hasText(passwordField)) {
                    login();
                } else if (listener != null) {
                    listener.onLoginInfoNext();
                }
            }
        });

        view.findViewById(R.id.textViewIntroLoginForgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email is marked red, as the page's field check does, and nothing is sent.
                if (hasText(emailField)) {
                    // The reminder result arrives later through onPasswordReminder, and the fields
                    // are not marked on success or failure.
                    requestPasswordReminder();
                } else {
                    emailField.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
                }
            }
        });
    }

    /**
     * Implemented by the host activity. onLoginClicked is called when a login request starts and
     * onLoginInfoNext when the page asks to move on.
     */
    public interface LoginListener {
        /**
         * Called at the start of a login attempt, before the credentials are sent. It carries no
         * arguments.
         */
        void onLoginClicked();

        /**
         * Called when the login button is tapped while already logged in or with a field left
         * empty.
         */
        void onLoginInfoNext();
    }
}
