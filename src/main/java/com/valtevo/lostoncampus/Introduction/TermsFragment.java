package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.R;

import info.hoang8f.widget.FButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TermsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TermsFragment extends Fragment implements IntroPage {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    private TermsListener listener;
    private Typeface boldFont, mediumFont;
    /**
     * Filled from the terms_and_conditions array each time the view is created.
     */
    private String[] termsLines;
    private TextView termsView;

    public TermsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TermsFragment.
     */
    public static TermsFragment newInstance(String param1, String param2) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TermsListener. Any other host fails at attach time instead of
        // when agree is pressed.
        if (context instanceof TermsListener) {
            listener = (TermsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIntroTermsInteractionListener");
        }
    }

    @Override
    public void attemptForward() {
        // Do nothing, terms is not a selection step, so no action to take here.
    }

    @Override
    public void proceed() {
        // Do nothing, we will leave this when the button is pressed.
    }

    /**
     * Returning true means this page never blocks for a missing selection. Leaving it is driven by
     * the agree button instead.
     */
    @Override
    public boolean isSelectionMade() {
        // There is no way to select anything on this page
        return true;
    }

    @Override
    public void onPageVisible() {
        // There is no action to be taken on this page when something occurs
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        // The typefaces are loaded here because onViewCreated applies them to the title and the
        // terms text.
        mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_terms, container, false);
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
        View titleView = view.findViewById(R.id.titleIntroTerms);
        TextView title = (TextView)titleView.findViewById(R.id.textViewIntroTitle);
        TextView caption = (TextView)titleView.findViewById(R.id.textViewIntroCaption);
        ImageView img = (ImageView)titleView.findViewById(R.id.imgIntroPanda);
        ImageView imgLine = (ImageView)titleView.findViewById(R.id.imgIntroTalkingLine);

        title.setTypeface(boldFont);
        title.setText("Terms & Conditions");
        caption.setVisibility(View.GONE);

        // The image and the talking line are both hidden, so the title area shows text only.
        img.setVisibility(View.GONE);
        imgLine.setVisibility(View.GONE);

        // Set up the terms shown and the button
        termsView = (TextView) view.findViewById(R.id.textViewIntroTerms);
        FButton agreeButton = (FButton) view.findViewById(R.id.fBtnIntroTermsAgree);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After onDetach clears the listener, pressing agree does nothing.
                if (listener != null) {
                    listener.onTermsAgreed();
                }
            }
        });

        // Code for adding in the terms and conditions.
        termsLines = getResources().getStringArray(R.array.terms_and_conditions);
        // A spannable builder keeps the link span of the appended HTML
        SpannableStringBuilder termsOutput = new SpannableStringBuilder();

        // Each line is followed by a blank line, so paragraphs are separated and the link lands
        // after the last gap. An empty array shows only the link.
        for (String line : termsLines) {
            termsOutput.append(line);
            termsOutput.append("\n\n");
        }

        termsOutput.append(
                Html.fromHtml("<a href=\'https://app-provider.example/terms\'>Terms and Conditions</a>"));
        termsView.setTypeface(mediumFont);
        // Without LinkMovementMethod the anchor is drawn but taps on it are not routed to the
        // link.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setText(termsOutput);
    }

    @Override
    public boolean isNextEnabled() {
        // Always enabled on the terms page
        return true;
    }

    @Override
    public String getTitle() {
        return "Introduction - Terms";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, so that agreeing to the terms is passed on to the activity.
     */
    public interface TermsListener {
        void onTermsAgreed();
    }
}
