package com.valtevo.lostoncampus.Introduction;

import timber.log.Timber;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.common.PermissionUtils;

import info.hoang8f.widget.FButton;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LocationFragment.LocationListener} interface
 * to handle interaction events.
 * Use the {@link LocationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocationFragment extends Fragment implements IntroPage {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private LocationListener locationListener;
    private Typeface bookFont;
    private Typeface boldFont;

    /**
     * Stays false until setLocationGranted(true). isSelectionMade reports this value directly.
     */
    private boolean locationGranted = false;

    public LocationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocationFragment.
     */
    public static LocationFragment newInstance(String param1, String param2) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isSelectionMade() {
        return locationGranted;
    }

    public void requestPhoneStatePermission() {
        // Passes the host activity to PermissionUtils.requestPhoneStatePermission.
        PermissionUtils.requestPhoneStatePermission(getActivity());
    }

    /**
     * The listener is notified only when the value is true and a host is attached. Passing false
     * just records it.
     */
    public void setLocationGranted(boolean locationGranted) {
        this.locationGranted = locationGranted;

        if (locationListener != null && this.locationGranted) {
            locationListener.onLocationReady();
        }
    }

    @Override
    public void attemptForward() {
        Timber.d("LOC-INTRO", "Attempting to go forward - location: " + locationGranted);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LocationListener) {
            locationListener = (LocationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIntroLocationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }

        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Bold.ttf");
        bookFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Book.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_location, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that setLocationGranted no longer reaches a detached host.
        locationListener = null;
    }

    @Override
    public void proceed() {
        //Do nothing
    }

    @Override
    public String getTitle() {
        return "Introduction - Location";
    }

    @Override
    public void onPageVisible() {
        //Do nothing
    }

    @Override
    public boolean isNextEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View pageTitle = view.findViewById(R.id.titleIntroLocation);
        TextView title = pageTitle.findViewById(R.id.textViewIntroTitle);
        TextView caption = pageTitle.findViewById(R.id.textViewIntroCaption);

        title.setTypeface(boldFont);
        title.setText("It's a map app");
        caption.setTypeface(bookFont);
        caption.setText("You'll need to see where you are.");

        FButton nextButton = view.findViewById(R.id.fBtnIntroLocationNext);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both permissions are required. Location is asked for first, and phone state only
                // once location is held, so each tap makes at most one request.
                if(PermissionUtils.hasLocationPermission(getActivity()) && PermissionUtils.hasPhoneStatePermission(getActivity()))
                {
                    setLocationGranted(true);
                } else {
                    if(PermissionUtils.hasLocationPermission(getActivity()))
                    {
                        PermissionUtils.requestPhoneStatePermission(getActivity());
                    } else {
                        PermissionUtils.requestLocationPermission(getActivity());
                    }

                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface LocationListener {
        void onLocationReady();
    }
}
