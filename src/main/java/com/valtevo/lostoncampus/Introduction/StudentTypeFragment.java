package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.model.StudentType;
import timber.log.Timber;

import info.hoang8f.widget.FButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StudentTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StudentTypeFragment extends Fragment implements IntroPage {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * The arguments bundle is built in newInstance so the values are attached before the fragment
     * is handed out, and the constructor can stay empty.
     */
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    private StudentTypeListener listener;
    /**
     * Starts as StudentType.NULL, so isSelectionMade stays false until one of the four buttons is
     * clicked.
     */
    StudentType selectedType = StudentType.NULL;
    private SharedPreferences prefs;
    private Typeface boldFont, mediumFont;
    private FButton btnCurrent, btnFuture, btnVisitor, btnStaff;

    public StudentTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StudentTypeFragment.
     */
    public static StudentTypeFragment newInstance(String param1, String param2) {
        StudentTypeFragment fragment = new StudentTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Choose which type has been selected and store it to the
     * app's shared preferences.
     */
    private void saveStudentType() {
        // The chosen type is stored as its label under the USER_STUDENT_TYPE key, and apply()
        // returns before the write reaches storage. NULL, or any other value, falls through to
        // default, stores nothing and leaves any earlier value in place.
        switch (selectedType) {
            case CURRENT:
                prefs.edit().putString(getString(R.string.USER_STUDENT_TYPE),
                        StudentType.CURRENT.getLabel()).apply();
                break;
            case FUTURE:
                prefs.edit().putString(getString(R.string.USER_STUDENT_TYPE),
                        StudentType.FUTURE.getLabel()).apply();
                break;
            case STAFF:
                prefs.edit().putString(getString(R.string.USER_STUDENT_TYPE),
                        StudentType.STAFF.getLabel()).apply();
                break;
            case VISITOR:
                prefs.edit().putString(getString(R.string.USER_STUDENT_TYPE),
                        StudentType.VISITOR.getLabel()).apply();
                break;
            default:
                Timber.d("LOC-INTRO", "Intro Student Type, something went wrong :(");
                break;
        }
    }

    @Override
    public boolean isSelectionMade() {
        // Both a null field and the NULL placeholder count as no selection.
        return selectedType != null && !selectedType.equals(StudentType.NULL);
    }

    /**
     * Create a listener for the supplied button while allowing access to the type that
     * should be set upon activation.
     * @param type The type to set.
     * @return The onClick listener for this function.
     */
    public View.OnClickListener createClickListener(final StudentType type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set before the host is notified, so a host that calls back into
                // isSelectionMade or attemptForward already sees the new type.
                selectedType = type;
                // The listener is cleared in onDetach, so a click after detaching only updates the
                // field.
                if (listener != null) {
                    listener.onStudentTypeSelected(type);
                }
            }
        };
    }

    @Override
    public void proceed() {
        // Do nothing
    }

    @Override
    public void attemptForward() {
        // The choice is only persisted here, on a forward attempt. Clicking a button alone stores
        // nothing.
        if (!isSelectionMade()) {
            Timber.d("LOC-INTRO", "Tried to go forward but we can't yet!");
        } else {
            Timber.d("LOC-INTRO", "We should have moved forward successfully");
            saveStudentType();
        }
    }

    @Override
    public void onPageVisible() {
        // isNextEnabled in this class returns true, so the second branch is the one reached.
        if (!isNextEnabled()) {
            Timber.d("LOC-INTRO", "Tried to go backwards but we can't yet!");
        } else {
            Timber.d("LOC-INTRO", "We should have moved backwards successfully");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StudentTypeListener. Any other host fails at attach time rather
        // than on the first click.
        if (context instanceof StudentTypeListener) {
            listener = (StudentTypeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement StudentTypeSlideListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        // Preferences and both typefaces are set up in onCreate because onViewCreated reads the
        // fonts and saving reads prefs, and both run later.
        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE);

        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
        mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_student_type, container, false);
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

        // Set the title
        View titleView = view.findViewById(R.id.titleIntroStudentType);
        TextView title = (TextView)titleView.findViewById(R.id.textViewIntroTitle);
        TextView caption = (TextView)titleView.findViewById(R.id.textViewIntroCaption);
        ImageView img = (ImageView)titleView.findViewById(R.id.imgIntroPanda);

        title.setTypeface(boldFont);
        title.setText("Who are you?");
        caption.setVisibility(View.GONE);
        img.setImageResource(R.drawable.panda_sitting_vector);

        // Set any buttons
        btnCurrent = (FButton) view.findViewById(R.id.fBtnStudentTypeCurrent);
        btnFuture = (FButton) view.findViewById(R.id.fBtnStudentTypeFuture);
        btnVisitor = (FButton) view.findViewById(R.id.fBtnStudentTypeVisitor);
        btnStaff = (FButton) view.findViewById(R.id.fBtnStudentTypeStaff);

        btnCurrent.setTypeface(mediumFont);
        btnFuture.setTypeface(mediumFont);
        btnVisitor.setTypeface(mediumFont);
        btnStaff.setTypeface(mediumFont);

        // Each button gets its own listener bound to one fixed type. Clicking again, or clicking
        // another button, just replaces selectedType.
        btnCurrent.setOnClickListener(createClickListener(StudentType.CURRENT));
        btnFuture.setOnClickListener(createClickListener(StudentType.FUTURE));
        btnVisitor.setOnClickListener(createClickListener(StudentType.VISITOR));
        btnStaff.setOnClickListener(createClickListener(StudentType.STAFF));
    }

    @Override
    public boolean isNextEnabled() {
        // Always enabled on this page
        return true;
    }

    @Override
    public String getTitle() {
        return "Introduction - Student Type";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, so that the chosen student type is passed on to the activity.
     */
    public interface StudentTypeListener {
        void onStudentTypeSelected(StudentType type);
    }
}
