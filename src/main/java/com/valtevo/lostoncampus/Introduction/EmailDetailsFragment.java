/*
 * Introduction page that collects a first name, last name, email and password. The host drives it
 * through the IntroPage methods, and isSelectionMade recomputes validity from the live fields on
 * every call. attemptForward marks each failing field with a red background. Only when all four
 * fields pass does it write the values to the app's private preferences file. The fields are bound
 * in onViewCreated, so the IntroPage checks need the view to exist first.
 */
package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.R;

import info.hoang8f.widget.FButton;

/**
 * Sign-up page for the name, email and password of the new account. Next goes to the host, which
 * moves on when every field is valid and otherwise has the invalid fields marked. The host
 * activity must implement SignUpFragment.SignUpListener.
 */
public class EmailDetailsFragment extends Fragment implements IntroPage {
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
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private SignUpFragment.SignUpListener listener;
    private SharedPreferences prefs;
    private Typeface boldFont, mediumFont;
    /**
     * Bound in onViewCreated. Calling isSelectionMade or attemptForward before then would
     * dereference null.
     */
    private EditText firstNameField, lastNameField, emailField, passwordField;

    public EmailDetailsFragment() {
        // Required empty public constructor
    }

    public static EmailDetailsFragment newInstance(String param1, String param2) {
        EmailDetailsFragment fragment = new EmailDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Trims leading and trailing whitespace. A name of only spaces therefore counts as empty, and
     * a stored value has no surrounding spaces.
     */
    private String text(EditText field) {
        return field.getText().toString().trim();
    }

    private boolean isEmailValid() {
        // Applies the platform email pattern to the trimmed text. Surrounding spaces are ignored,
        // while text with no dot in the part after @ fails.
        return Patterns.EMAIL_ADDRESS.matcher(text(emailField)).matches();
    }

    private void markIfInvalid(EditText field, boolean valid) {
        if (!valid) {
            // Only the red background is ever set here. Nothing in this class restores the field's
            // original background.
            field.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
        }
    }

    @Override
    public boolean isSelectionMade() {
        // The password length is checked untrimmed, so a password of only spaces counts as
        // entered, unlike the name fields. The fields are reread on each call, so the result
        // always follows the current text.
        return text(firstNameField).length() > 0 && text(lastNameField).length() > 0
                && isEmailValid() && passwordField.getText().length() > 0;
    }

    @Override
    public void attemptForward() {
        // All four fields are checked before the save decision. Every invalid field turns red in a
        // single attempt, rather than the check stopping at the first failure.
        markIfInvalid(firstNameField, text(firstNameField).length() > 0);
        markIfInvalid(lastNameField, text(lastNameField).length() > 0);
        markIfInvalid(emailField, isEmailValid());
        markIfInvalid(passwordField, passwordField.getText().length() > 0);

        // The details are stored only when every field is valid.
        if (isSelectionMade()) {
            // Each value is written with its own edit and apply. The password is stored exactly as
            // typed, without trimming, which matches how it is checked above.
            prefs.edit().putString(getString(R.string.USER_FIRST_NAME), text(firstNameField)).apply();
            prefs.edit().putString(getString(R.string.USER_LAST_NAME), text(lastNameField)).apply();
            prefs.edit().putString(getString(R.string.USER_EMAIL), text(emailField)).apply();
            prefs.edit().putString(getString(R.string.USER_PASSWORD), passwordField.getText().toString()).apply();
        }
    }

    @Override
    public void proceed() {
        // Do nothing, we will proceed when the next button is pressed
    }

    @Override
    public void onPageVisible() {
        // Do nothing
    }

    @Override
    public boolean isNextEnabled() {
        // Next is never disabled. Validity is enforced through attemptForward instead.
        return true;
    }

    @Override
    public String getTitle() {
        return "Introduction - Email Details";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host lacks the listener, so a wrong host fails at
        // attach time rather than on the first tap.
        if (context instanceof SignUpFragment.SignUpListener) {
            listener = (SignUpFragment.SignUpListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SignUpListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        // Opens the app's named preferences file in private mode. The other introduction pages
        // open the same name, so values written here are visible to them.
        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        // Fonts are loaded before onViewCreated applies them. createFromAsset throws if an asset
        // file is missing.
        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
        mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_email_details, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the title
        View titleView = view.findViewById(R.id.titleIntroEmailDetails);
        TextView title = (TextView) titleView.findViewById(R.id.textViewIntroTitle);
        TextView caption = (TextView) titleView.findViewById(R.id.textViewIntroCaption);
        ImageView img = (ImageView) titleView.findViewById(R.id.imgIntroPanda);

        title.setTypeface(boldFont);
        title.setText("Your account");
        // This page has no caption, so the caption view is set to GONE, which also removes its
        // layout space.
        caption.setVisibility(View.GONE);
        img.setImageResource(R.drawable.panda_sitting_vector);

        firstNameField = (EditText) view.findViewById(R.id.editTextIntroFirstName);
        lastNameField = (EditText) view.findViewById(R.id.editTextIntroLastName);
        emailField = (EditText) view.findViewById(R.id.editTextIntroEmail);
        passwordField = (EditText) view.findViewById(R.id.editTextIntroPassword);

        FButton nextButton = (FButton) view.findViewById(R.id.fBtnIntroEmailDetailsNext);
        nextButton.setTypeface(mediumFont);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null while detached, and then the tap is ignored. The click
                // itself does no field checking.
                if (listener != null) {
                    listener.onEmailDetailsNext();
                }
            }
        });
    }
}
