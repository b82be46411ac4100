/*
 * Single-field introduction page asking for an email address. isSelectionMade checks the trimmed
 * text against the platform email pattern. attemptForward either marks the field red or, when the
 * email is valid, writes the trimmed email to the preferences file shared with the other
 * introduction pages. The field is bound in onViewCreated, so these checks need the view to exist
 * first.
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
 * Email page of the Facebook flow whose login gave no email address. Next goes to the host, which
 * moves on once the email is valid and otherwise has the field marked. The host activity must
 * implement SignUpFragment.SignUpListener.
 */
public class FacebookEmailFragment extends Fragment implements IntroPage {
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
     * Assigned only when the host implements the listener, and cleared again on detach.
     */
    private SignUpFragment.SignUpListener listener;
    private SharedPreferences prefs;
    private Typeface boldFont, mediumFont;
    private EditText emailField;

    public FacebookEmailFragment() {
        // Required empty public constructor
    }

    public static FacebookEmailFragment newInstance(String param1, String param2) {
        FacebookEmailFragment fragment = new FacebookEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isSelectionMade() {
        // Rechecked from the live text on each call. Trailing spaces are ignored, while an empty
        // field or text with no dot after the @ fails.
        return Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches();
    }

    @Override
    public void attemptForward() {
        // Invalid input only marks the field, and any previously stored email is left untouched.
        if (!isSelectionMade()) {
            emailField.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
        } else {
            // Written under the same key that EmailDetailsFragment and LoginFragment use,
            // replacing any earlier value.
            prefs.edit().putString(getString(R.string.USER_EMAIL), emailField.getText().toString().trim()).apply();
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
        // Next stays enabled. An invalid email is caught in attemptForward instead.
        return true;
    }

    @Override
    public String getTitle() {
        return "Introduction - Facebook Email";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement the listener.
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

        // This is the same named preferences file that the other introduction pages open.
        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
        mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_facebook_email, container, false);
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
        View titleView = view.findViewById(R.id.titleIntroFacebookEmail);
        TextView title = (TextView) titleView.findViewById(R.id.textViewIntroTitle);
        TextView caption = (TextView) titleView.findViewById(R.id.textViewIntroCaption);
        ImageView img = (ImageView) titleView.findViewById(R.id.imgIntroPanda);

        title.setTypeface(boldFont);
        title.setText("What's your email?");
        // Unlike the email-details page, this page keeps its caption and styles it.
        caption.setTypeface(mediumFont);
        caption.setText("Facebook didn't share it with us.");
        img.setImageResource(R.drawable.panda_sitting_vector);

        emailField = (EditText) view.findViewById(R.id.editTextIntroFacebookEmail);

        FButton nextButton = (FButton) view.findViewById(R.id.fBtnIntroFacebookEmailNext);
        nextButton.setTypeface(mediumFont);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the same callback that EmailDetailsFragment sends, so the host
                    // receives one kind of call from both email pages.
                    listener.onEmailDetailsNext();
                }
            }
        });
    }
}
