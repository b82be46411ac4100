package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.HintSpinnerAdapter;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.Refreshable;
import com.valtevo.lostoncampus.SpinnerStyleListener;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.model.AreaOfStudy;
import com.valtevo.lostoncampus.model.StudentProfile;
import timber.log.Timber;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserInfoFragment extends Fragment implements IntroPage {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    private UserInfoListener listener;
    private Typeface boldFont, mediumFont;
    private FButton nextButton;
    private Spinner genderSpinner, yearSpinner, areaSpinner, secondAreaSpinner;
    private SharedPreferences prefs;
    /**
     * These flags are not read or written by any method in this class.
     */
    private boolean hasGender = false, hasYears = false, hasFirstArea = false, hasSecondArea = false;

    public UserInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Based on a String provided as an input, find the area of study code
     * which corresponds to it and pass that back.
     * @param provided   The String which represents the area of study.
     * @return   The code representing the area of study in the String param.
     */
    private int areaOfStudyCode(String provided) {
        // Either the full label or the short name matches, the same two forms restoreSelections
        // compares against. The first enum constant that matches wins.
        for (AreaOfStudy area : AreaOfStudy.values()) {
            if (area.label.equals(provided) || area.shortName.equals(provided)) {
                return area.code;
            }
        }

        // Any text that matches no AreaOfStudy falls back to code 13.
        return 13;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserInfoFragment.
     */
    public static UserInfoFragment newInstance(String param1, String param2) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The colours change together with setEnabled, so the button looks disabled exactly when it
     * cannot be pressed.
     */
    private void setNextEnabled(boolean enable) {
        if (!enable) {
            nextButton.setButtonColor(
                    getResources().getColor(R.color.colorBtnDisabledPrimary));
            nextButton.setShadowColor(
                    getResources().getColor(R.color.colorBtnDisabledSecondary));
            nextButton.setTextColor(getResources().getColor(R.color.colorBtnDisabledText));
            nextButton.setEnabled(false);
        } else {
            nextButton.setButtonColor(getResources().getColor(R.color.colorBlandOrangeButton));
            nextButton.setShadowColor(getResources().getColor(R.color.colorLOCOrange));
            nextButton.setTextColor(getResources().getColor(R.color.colorLOCOrange));
            nextButton.setEnabled(true);
        }
    }

    /**
     * Restore the spinner settings from the stored account so we can load them here.
     */
    private void restoreSelections() {
        // Each field is only restored when the stored profile has it: gender non-null, and the
        // area ids and start year not -1.
        StudentProfile existingProfile = new StudentVipClient(getActivity(), null).loadAccountFromPrefs();

        // Work out and set gender
        if (existingProfile.getGender() != null) {
            int elementCount = genderSpinner.getAdapter().getCount();
            String preferredGender = existingProfile.getGender();

            // The loop does not stop at the first hit, so if several items match, the last
            // matching index ends up selected. Null items are skipped.
            for (int i = 0; i < elementCount; ++i) {
                // Hook for setting the selection to the correct index.
                if (genderSpinner.getItemAtPosition(i) != null &&
                        genderSpinner.getItemAtPosition(i).toString().equals(preferredGender)) {
                    genderSpinner.setSelection(i);
                }
            }
        }

        // Work out and set the area of study
        if (existingProfile.getAreaOfStudyId() != -1) {
            int elementCount = areaSpinner.getAdapter().getCount();
            AreaOfStudy area = existingProfile.getAreaOfStudy();

            // A stored area matches an item whose text equals either its shortName or its label.
            for (int i = 0; i < elementCount; ++i) {
                // Hook for setting the selection to the correct index.
                if (areaSpinner.getItemAtPosition(i) != null &&
                        (areaSpinner.getItemAtPosition(i).toString().equals(area.shortName)
                        || areaSpinner.getItemAtPosition(i).toString().equals(area.label))) {
                    areaSpinner.setSelection(i);
                }
            }
        }

        // Work out and set the second area of study
        if (existingProfile.getSecondAreaOfStudyId() != -1) {
            int elementCount = secondAreaSpinner.getAdapter().getCount();
            AreaOfStudy area = existingProfile.getSecondAreaOfStudy();

            for (int i = 0; i < elementCount; ++i) {
                // Hook for setting the selection to the correct index.
                if (secondAreaSpinner.getItemAtPosition(i) != null &&
                        (secondAreaSpinner.getItemAtPosition(i).toString().equals(area.shortName)
                        || secondAreaSpinner.getItemAtPosition(i).toString().equals(area.label))) {
                    secondAreaSpinner.setSelection(i);
                }
            }
        }

        // Work out and set the year.
        if (yearSpinner != null && existingProfile.getStartYear() != -1) {
            int elementCount = yearSpinner.getAdapter().getCount();
            int year = existingProfile.getStartYear();

            for (int i = 0; i < elementCount; ++i) {
                // Hook for setting the selection to the correct index.
                if (yearSpinner.getItemAtPosition(i) != null &&
                        yearSpinner.getItemAtPosition(i).toString().equals(Integer.toString(year))) {
                    yearSpinner.setSelection(i);
                }
            }
        }
    }

    private void saveSelections() {
        // Only spinners tagged "Enabled" are written. An untagged spinner leaves its earlier
        // stored value in place, and each apply() is a separate asynchronous write.
        if (genderSpinner.getTag() != null &&
                (genderSpinner.getTag().toString().equals("Enabled"))) {
            prefs.edit().putString(getString(R.string.USER_GENDER),
                    genderSpinner.getSelectedItem().toString()).apply();
        }

        if (yearSpinner.getTag() != null &&
                (yearSpinner.getTag().toString().equals("Enabled"))) {
            // parseInt relies on the selected item being one of the numeric year strings.
            prefs.edit().putInt(getString(R.string.USER_START_YEAR),
                    Integer.parseInt(yearSpinner.getSelectedItem().toString())).apply();
        }

        if (areaSpinner.getTag() != null &&
                (areaSpinner.getTag().toString().equals("Enabled"))) {
            // The area is stored as its code from areaOfStudyCode, not as the displayed text.
            int areaCode = areaOfStudyCode(areaSpinner.getSelectedItem().toString());
            prefs.edit().putInt(getString(R.string.USER_STUDY_FIRST),
                    areaCode).apply();
        }

        if (secondAreaSpinner.getTag() != null &&
                (secondAreaSpinner.getTag().toString().equals("Enabled"))) {
            int areaCode = areaOfStudyCode(secondAreaSpinner.getSelectedItem().toString());
            prefs.edit().putInt(getString(R.string.USER_STUDY_SECOND),
                    areaCode).apply();
        }
    }

    @Override
    public boolean isSelectionMade() {
        Timber.d("LOC-INTRO", "Attempting to go forward");

        // Gender, year and the first area must all carry the "Enabled" tag. The second area is
        // optional and never checked. Tags are compared through toString, so any tag whose text is
        // "Enabled" passes.
        if (genderSpinner.getTag() != null &&
                (genderSpinner.getTag().toString().equals("Enabled"))) {
            Timber.d("LOC-INTRO", "Attempting to go forward - A");

            if (yearSpinner.getTag() != null &&
                    (yearSpinner.getTag().toString().equals("Enabled"))) {
                Timber.d("LOC-INTRO", "Attempting to go forward - B");

                if (areaSpinner.getTag() != null &&
                        (areaSpinner.getTag().toString().equals("Enabled"))) {
                    Timber.d("LOC-INTRO", "Attempting to go forward - C");
                    return true;

                } // if (areaSpinner.getTag() != null && ...
            } // if (yearSpinner.getTag() != null && ...
        } // if (genderSpinner.getTag() != null && ....

        return false;
    }

    @Override
    public void attemptForward() {
        // Each required spinner without the "Enabled" tag gets the red background. The optional
        // second area is never marked, and this method never resets a background.
        if (genderSpinner.getTag() == null ||
                !(genderSpinner.getTag().toString().equals("Enabled"))) {
            genderSpinner.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
        }

        if (areaSpinner.getTag() == null ||
                    !(areaSpinner.getTag().toString().equals("Enabled"))) {
                areaSpinner.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
            }

        if (yearSpinner.getTag() == null ||
                    !(yearSpinner.getTag().toString().equals("Enabled"))) {
                yearSpinner.setBackground(getContext().getDrawable(R.drawable.input_field_background_red));
            }

        // Saving only happens when all three required spinners pass. Otherwise the red highlights
        // are the only effect.
        if (isSelectionMade()) {
            // Prepare to save the current items
            saveSelections();
        }
    }

    @Override
    public void proceed() {
        // Do nothing, we will proceed elsewhere after next button is pressed
    }

    @Override
    public void onPageVisible() {
        // Not required on this step
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UserInfoListener, or attaching fails immediately.
        if (context instanceof UserInfoListener) {
            listener = (UserInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIntroUserInfoInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");

        // prefs must exist before attemptForward can reach saveSelections.
        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_user_info, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        genderSpinner = (Spinner) view.findViewById(R.id.spinnerGender);
        areaSpinner = (Spinner) view.findViewById(R.id.spinnerAreaOfStudy);
        secondAreaSpinner = (Spinner) view.findViewById(R.id.spinnerAreaOfStudyTwo);
        yearSpinner = (Spinner) view.findViewById(R.id.spinnerYears);
        nextButton = (FButton) view.findViewById(R.id.fBtnIntroUserInfoNext);

        // Set the title
        View titleView = view.findViewById(R.id.titleIntroUserInfo);
        TextView title = (TextView)titleView.findViewById(R.id.textViewIntroTitle);
        TextView caption = (TextView)titleView.findViewById(R.id.textViewIntroCaption);
        ImageView img = (ImageView)titleView.findViewById(R.id.imgIntroPanda);

        title.setTypeface(boldFont);
        title.setText("Let's make it about you");
        caption.setVisibility(View.GONE);
        img.setImageResource(R.drawable.panda_gesture_vector);

        // Sort out the spinner that lets users choose their year
        List<String> years = new ArrayList<String>();
        Calendar currentInstance = Calendar.getInstance();
        int currentYear = currentInstance.get(Calendar.YEAR);

        // The list runs from ten years before to ten years after the current year, inclusive. That
        // gives 10 + 1 + 10 = 21 entries, with the current year at index 10 of the list.
        for (int i = currentYear - 10; i <= currentYear + 10; ++i) {
            years.add(Integer.toString(i));
        }

        ArrayAdapter adapterYears = new ArrayAdapter(getContext(), R.layout.contact_spinner_row_nothing_dropdown, years);
        adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        yearSpinner.setPrompt("Start Year");
        yearSpinner.setAdapter(new HintSpinnerAdapter(adapterYears, R.layout.contact_spinner_row_nothing_selected,
                R.layout.contact_spinner_row_nothing_dropdown, getActivity(), "Start Year"));

        // Set the behaviour when years are selected so that we can enable the next button
        yearSpinner.setOnItemSelectedListener(new SpinnerStyleListener(yearSpinner, getContext(),
                new Refreshable() {
                    @Override
                    public void reload() {
                        // Calculate for whether we should have next enabled
                        if (isSelectionMade()) {
                            setNextEnabled(true);
                        } else {
                            setNextEnabled(false);
                        }
                    }
                }));

        // Sort out the spinner that lets users choose their sex
        ArrayAdapter adapterGender = ArrayAdapter.createFromResource(getContext(), R.array.information_genders,
                R.layout.contact_spinner_row_nothing_dropdown);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        genderSpinner.setPrompt("Sex");
        genderSpinner.setAdapter(new HintSpinnerAdapter(adapterGender, R.layout.contact_spinner_row_nothing_selected,
                R.layout.contact_spinner_row_nothing_dropdown, getActivity(), "Sex"));


        genderSpinner.setOnItemSelectedListener(new SpinnerStyleListener(genderSpinner,
                getContext(), new Refreshable() {
                    @Override
                    public void reload() {
                        // Calculate for whether we should have next enabled
                        if (isSelectionMade()) {
                            setNextEnabled(true);
                        } else {
                            setNextEnabled(false);
                        }
                    }
                }));

        // Sort out the spinner that lets users choose their area of study
        ArrayAdapter adapterAreaStudy = ArrayAdapter.createFromResource(getContext(), R.array.information_area_of_study,
                R.layout.contact_spinner_row_nothing_selected);
        adapterAreaStudy.setDropDownViewResource(R.layout.contact_spinner_row_nothing_dropdown); // The drop down view
        areaSpinner.setPrompt("Area of Study");
        areaSpinner.setAdapter(new HintSpinnerAdapter(adapterAreaStudy, R.layout.contact_spinner_row_nothing_selected,
                R.layout.contact_spinner_row_nothing_dropdown, getActivity(), "Area of Study"));

        areaSpinner.setOnItemSelectedListener(new SpinnerStyleListener(areaSpinner,
                getContext(), new Refreshable() {
                    @Override
                    public void reload() {
                        // Calculate for whether we should have next enabled
                        if (isSelectionMade()) {
                            setNextEnabled(true);
                        } else {
                            setNextEnabled(false);
                        }
                    }
                }));

        // Set up the second area of study spinner
        secondAreaSpinner.setPrompt("2nd Area of Study (Opt)");
        // The second spinner reuses adapterAreaStudy, so both area spinners offer the same list.
        secondAreaSpinner.setAdapter(new HintSpinnerAdapter(adapterAreaStudy,
                R.layout.contact_spinner_row_nothing_selected,
                R.layout.contact_spinner_row_nothing_dropdown, getActivity(),
                "2nd Area of Study (Opt)"));
        secondAreaSpinner.setOnItemSelectedListener(new SpinnerStyleListener(secondAreaSpinner,
                getContext(), new Refreshable() {
                    @Override
                    public void reload() {
                        // Calculate for whether we should have next enabled
                        if (isSelectionMade()) {
                            setNextEnabled(true);
                        } else {
                            setNextEnabled(false);
                        }
                    }
                }));

        // Button set up
        if (isSelectionMade()) {
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass on the information that the buttons have been pressed
                if (listener != null) {
                    listener.onUserInfoNext();
                }
            }
        });

        // Attempt to restore any selections that had been previously made
        restoreSelections();
    }

    /**
     * This returns true regardless of input. The visible enabled state of the next button is
     * handled by setNextEnabled instead.
     */
    @Override
    public boolean isNextEnabled() {
        // Always enabled
        return true;
    }

    @Override
    public String getTitle() {
        return "Introduction - User Info";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, so that pressing the next button is passed on to the activity.
     */
    public interface UserInfoListener {
        void onUserInfoNext();
    }
}
