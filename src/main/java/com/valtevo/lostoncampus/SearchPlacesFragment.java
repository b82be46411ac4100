/*
 * Search screen over the places stored in the default Realm. onCreate opens Realm. onViewCreated
 * looks up the campus for the toolbar title, loads all POIs, focuses the field and shows the
 * keyboard. A text watcher then filters the POIs by name or keywords on every edit and rebuilds
 * the result list. Tapping a result reports the POI id to the host's SearchListener, and the
 * cancel button clears the field and reports the cancel. Realm stays open from onCreate to
 * onDestroy because the loaded POIs and campus are live objects.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

import timber.log.Timber;

public class SearchPlacesFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private int campusId;
    /**
     * Holds the second argument from newInstance.
     */
    private String extraText;
    private SearchListener searchListener;
    private ListView resultsList;
    private EditText searchField;
    private Typeface lightFont;
    /**
     * Every POI in Realm, with no campus condition; valid only while realm is open.
     */
    RealmResults<POI> pois;
    RealmConfiguration realmConfig;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    Realm realm;

    private FirebaseAnalytics analytics;
    private String screenName;

    /**
     * The host must implement this: onPlaceSelected gets the chosen POI's id, and
     * onSearchCancelled is called after the field has been cleared.
     */
    public interface SearchListener {
        public void onPlaceSelected(long poiId);
        public void onSearchCancelled();
    }

    public SearchPlacesFragment() {
        // Required empty public constructor
    }

    /**
     * Hides the soft keyboard shown for the window that owns the token.
     */
    public static void hideKeyboard(Context context, IBinder token) {
        // Hide soft keyboard
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(token, 0);
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchPlacesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SearchPlacesFragment newInstance(int param1, String param2) {
        // param1 is the campus id used to look up the campus for the title; param2 becomes
        // extraText.
        SearchPlacesFragment fragment = new SearchPlacesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while no listener is attached. The field is cleared first, so the keyboard is
     * already hidden when the host reacts.
     */
    public void cancelSearch() {
        if(searchListener != null) {
            clearSearchField();
            searchListener.onSearchCancelled();
        }
    }

    public void clearSearchField() {
        if(searchField != null) {
            hideKeyboard(this.getActivity(), searchField.getWindowToken());
            // Setting empty text fires afterTextChanged, which shows an empty result list.
            searchField.setText("");
            searchField.clearFocus();
        }
    }

    /**
     * Builds a new PlaceAdapter on every call and sets the click listener again. Each keystroke
     * therefore replaces the previous list.
     */
    public void showResults(ArrayList<POI> _pois) {
        //TODO create HashMap<Integer, String>
        // put in lp_id and name of lp,
        // bind to picker to choose a point to navigate to
        resultsList.setAdapter(new PlaceAdapter(this.getActivity().getApplication().getApplicationContext(),
                1, _pois));
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's item at the tapped position is the POI itself.
                POI selectedPoi = (POI) resultsList.getItemAtPosition(i);
                Timber.d("LOC-SEARCHCLICK", "Got Here!");
                hideKeyboard(SearchPlacesFragment.this.getActivity(), searchField.getWindowToken());
                searchListener.onPlaceSelected(selectedPoi.getId());
            }
        });
    }

    /**
     * Scans all POIs in order and keeps those whose name, or failing that whose keywords, contain
     * the query, ignoring case. continue stops the keyword check once the name matches, so each
     * POI is added at most once. For example, "lib" matches the name "Main Library". A null name
     * or null keywords just skips that test. An empty query would match everything, which is why
     * the caller never passes one.
     */
    public ArrayList<POI> filterPois(String query) {
        ArrayList<POI> filteredPois = new ArrayList<POI>();
        for(POI p : pois) {
            if(p.getName() != null) {
                if(p.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredPois.add(p);
                    continue;
                }
            }
            if(p.getKeywords() != null) {
                if(p.getKeywords().toLowerCase().contains(query.toLowerCase())) {
                    filteredPois.add(p);
                    continue;
                }
            }
        }

        return filteredPois;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SearchListener fails here with a RuntimeException.
        if (context instanceof SearchListener) {
            searchListener = (SearchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, campusId stays 0.
        if (getArguments() != null) {
            campusId = getArguments().getInt(ARG_PARAM1);
            extraText = getArguments().getString(ARG_PARAM2);
        }

        // The configuration is stored for later use; the Realm instance itself backs pois and the
        // campus lookup.
        realm = Realm.getDefaultInstance();
        realmConfig = realm.getConfiguration();
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.ttf");

        // Failure leaves analytics null; onResume's try block absorbs the resulting exception.
        try {
            analytics = ((LocApplication)getActivity().getApplication()).getAnalytics();
            screenName = "Search";
        } catch(Exception e) {
            //Analytics not loaded this time
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_places, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, pois and any POI taken from them are no longer valid.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses searchField, so it depends on onViewCreated having run.
        hideKeyboard(this.getActivity(), searchField.getWindowToken());
        searchListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(this.getActivity(), searchField.getWindowToken());
    }

    @Override
    public void onResume() {
        super.onResume();

        //Update Analytics
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch(Exception e) {
            //Analytics not loaded this time
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultsList = (ListView) view.findViewById(R.id.listViewSearchResults);
        searchField = (EditText) view.findViewById(R.id.editTextSearch);
        // Only logs focus changes.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Timber.d("LOC-SEARCH", "Focus listener: " + hasFocus);
            }
        });
        searchField.setFocusable(true);
        // Posting defers requestFocus until the view is attached and laid out, so that the focus
        // request takes effect.
        searchField.post(new Runnable() {
            @Override
            public void run() {
                searchField.requestFocus();
            }
        });
        InputMethodManager imm = (InputMethodManager) this.getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, forcing it to show when it is hidden, so the user can type
        // straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        TextView cancelSearch = (TextView) view.findViewById(R.id.textViewCancelSearch);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSearch();
            }
        });

        // Looks up the campus whose id came from the arguments, and reads its name directly from
        // the result.
        Campus campus = realm.where(Campus.class).equalTo("id", campusId).findFirst();
        String campusName = campus.getName();

        view.findViewById(R.id.toolbarSearchTitle);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ImageView settingsImage = (ImageView) view.findViewById(R.id.toolbar_settings_img);
        if(settingsImage != null) {
            settingsImage.setVisibility(View.GONE);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchPlacesFragment.this.getActivity().onBackPressed();
            }
        });
        toolbarTitle.setTypeface(lightFont);
        // For example, institution short name "ABC" and campus "North" give "Searching ABC,
        // North".
        toolbarTitle.setText("Searching " + campus.getInstitution().getShortName()+", " + campusName);

        // Loaded after the view exists; the text watcher below filters this set.
        pois = realm.where(POI.class).findAll();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String enteredText = editable.toString();
                // Non-empty text is filtered; empty text shows an empty list rather than every
                // place.
                if(editable.length() > 0) {
                    showResults(filterPois(enteredText));
                } else {
                    showResults(new ArrayList<POI>());
                }
            }
        });
    }
}
