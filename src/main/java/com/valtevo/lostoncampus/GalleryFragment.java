/*
 * Shows a full-screen photo pager for one point of interest. newInstance stores the place id and
 * starting photo index as arguments, onCreate reads them and looks up the POI in the default
 * Realm, and onViewCreated gives it to a large-size PhotoGalleryAdapter and moves to that index.
 * System UI is hidden in onResume and shown again in onStop, and the Realm opened with the
 * fragment is closed in onDestroy.
 */
package com.valtevo.lostoncampus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

public class GalleryFragment extends androidx.fragment.app.Fragment {

    private static final String ARG_PLACE_ID = "arg_place_id";
    private static final String ARG_ORDER = "arg_order";
    private String screenName;
    private int order;
    private long placeId;
    /**
     * Opened when the fragment object is created and held for its whole life, because the adapter
     * reads the Realm-managed POI; closed in onDestroy.
     */
    io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
    private POI poi;
    private FirebaseAnalytics analytics;


    public GalleryFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments are kept when the fragment is recreated, which constructor fields would not be.
     */
    public static GalleryFragment newInstance(long placeId, int order) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PLACE_ID, placeId);
        args.putInt(ARG_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideSystemUi() {
        View mDecorView = getActivity().getWindow().getDecorView();
        // Only the fullscreen flag is set, replacing any other system UI flags on the decor view.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;

        mDecorView.setSystemUiVisibility(uiOptions);
    }

    private void showSystemUi() {
        View mDecorView = getActivity().getWindow().getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

        mDecorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            placeId = getArguments().getLong(ARG_PLACE_ID);
            order = getArguments().getInt(ARG_ORDER);

        }
        try {
            analytics = ((LocApplication) getActivity().getApplication()).getAnalytics();
            screenName = "Gallery";
        } catch (Exception ignored) {

        }
        // findFirst returns null when no POI has this id, including id 0 when no arguments were
        // given.
        poi = realm.where(POI.class).equalTo("id", placeId).findFirst();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception ignored) {

        }
        hideSystemUi();
    }
    @Override
    public void onStop() {
        super.onStop();
        showSystemUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no fragment manager, gallery pages get no click handler, so tapping a photo here does
        // not open another gallery.
        PhotoGalleryAdapter pagerAdapter = new PhotoGalleryAdapter(getActivity().getBaseContext(), poi, null, PhotoGalleryAdapter.SIZE_LARGE);
        ViewPager galleryViewPager = view.findViewById(R.id.galleryViewPager);
        galleryViewPager.setAdapter(pagerAdapter);
        // order is the zero-based photo index; tapping the third page in a small gallery opens
        // this one at 2.
        galleryViewPager.setCurrentItem(order);
    }

}
