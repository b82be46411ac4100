/*
 * Lets the user type free-text feedback and posts it through Volley, either about one place or as
 * general feedback. onCreate reads the place id argument and looks the place up in Realm when the
 * id is not -1. It also reads the user token and campus id from shared preferences, gets the
 * shared request queue and loads the typefaces. onViewCreated then fills the views and installs
 * one of two send handlers, depending on whether a place was found. Each handler queues the
 * request, hides the keyboard and leaves the screen at once, without waiting for the server's
 * reply. The hosting context must implement FeedbackListener.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import info.hoang8f.widget.FButton;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM_PLACE_ID = "param_place_id";
    /**
     * Key for the string argument of newInstance; onCreate reads it back into extra.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private boolean hasPlace = false;
    /**
     * Place id from the arguments. The value -1 means general feedback, and any other value makes
     * onCreate look up a POI with that id.
     */
    private int placeId;
    /**
     * Campus id from preferences, or -1 when none is stored; it becomes a path segment of the
     * place feedback URL.
     */
    private int campusId;
    /**
     * Managed Realm object found by placeId. It is null when no POI has that id, and then the view
     * falls back to general feedback.
     */
    private POI place;
    /**
     * Opened only when placeId is not -1, so it can be null, and onDestroy checks for that before
     * closing.
     */
    private Realm realm;
    private String extra;

    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface bookFont;
    /**
     * Private app preferences that hold the user token and the chosen campus.
     */
    private SharedPreferences prefs;
    /**
     * Shared queue taken from RequestManager; both send methods add their requests to it.
     */
    private RequestQueue requestQueue;

    /**
     * Assigned in onViewCreated; onPause and onDetach read its window token, so they run on the
     * assumption that the view was created.
     */
    private EditText feedbackInput;
    private TextView titleView;
    private TextView infoView;
    private FButton sendButton;

    /**
     * Set in onAttach and cleared in onDetach. FeedbackListener declares no methods, so this field
     * only enforces the host's type.
     */
    private FeedbackListener listener;

    /**
     * Stays null when the analytics lookup in onCreate throws; onResume relies on its own try
     * block to cope with that.
     */
    private FirebaseAnalytics analytics;
    private String screenName;

    /**
     * Asks the system input method manager to hide any soft keyboard shown for the window that
     * owns the given token; flag 0 means no extra conditions.
     */
    public static void hideKeyboard(Context context, IBinder token) {
        // Hide soft keyboard
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(token, 0);
    }

    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeedbackFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static FeedbackFragment newInstance(int param1, String param2) {
        // param1 is the place id (-1 for general feedback) and param2 becomes extra. Both go into
        // the arguments Bundle, which the framework restores when it re-creates the fragment
        // through the empty constructor.
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_PLACE_ID, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts to base + "feedback" and does not wait for the result. A reply is only logged, and a
     * failure is only printed, because the caller has already closed the screen by then.
     */
    public void sendGeneralFeedback(final String message) {
        String url = com.valtevo.lostoncampus.network.ApiAddress.base() + "feedback";
        // With no stored token the default string "null" is used, so the header becomes "Token
        // null". For example, a token abc gives "Token abc".
        String token = prefs.getString(getString(R.string.USER_TOKEN), "null");

        // There is no trailing slash from the url
        final Map<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + token);

        // Request body: the same Authorization value, the message, and source when it is
        // available.
        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("Authorization", "Token " + token);
        jsonParams.put("message", message);
        String source = getContext().getString(R.string.PREFS_APP_NAME);
        if(source != null) {
            jsonParams.put("source", source);
        }
        // The JSONObject body is built from jsonParams at this point, and getHeaders is overridden
        // to supply the header map.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d("LOC-FEEDBACK", "FEEDBACK General: " + response.toString());
                            // The returned object is discarded. This call only throws
                            // JSONException when "data" is missing or is not an object, and that
                            // exception is caught and printed.
                            response.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        // Keep the user token out of the log
        Map<String, String> loggedParams = new HashMap<>(jsonParams);
        // The key is removed from a copy, so jsonParams itself still holds it.
        loggedParams.remove("Authorization");
        Timber.d("LOC-FEEDBACK", "Sending Feedback General: "+new JSONObject(loggedParams).toString());
        // Volley runs the request off the main thread and delivers the callbacks above on the main
        // thread.
        requestQueue.add(jsonRequest);
    }

    // Posts feedback about the current place to the campus places API
    public void sendPlaceFeedback(final String message) {
        String token = prefs.getString(getString(R.string.USER_TOKEN), "null");
        // For example, campusId 3 and place id 42 give base + "campuses/3/places/42/feedback". The
        // method needs place to be non-null, which the place send handler ensures because it is
        // only installed when place exists.
        String url = com.valtevo.lostoncampus.network.ApiAddress.base() + "campuses/"+campusId+"/places/"+(int) place.getId()+"/feedback";

        // There is no trailing slash from the url
        final Map<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + token);

        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("Authorization", "Token " + token);
        jsonParams.put("message", message);
        String source = getContext().getString(R.string.PREFS_APP_NAME);
        if(source != null) {
            jsonParams.put("source", source);
        }
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d("LOC-FEEDBACK", "FEEDBACK Place: " + response.toString());
                            // As in the general case, this only checks that the reply has a "data"
                            // object.
                            response.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        // Keep the user token out of the log
        Map<String, String> loggedParams = new HashMap<>(jsonParams);
        loggedParams.remove("Authorization");
        Timber.d("LOC-FEEDBACK", "Sending Feedback Place: "+new JSONObject(loggedParams).toString());
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FeedbackListener fails here with a RuntimeException as
        // soon as the fragment is attached.
        if (context instanceof FeedbackFragment.FeedbackListener) {
            listener = (FeedbackFragment.FeedbackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FeedbackListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, placeId stays 0 rather than -1, so the Realm lookup below still runs,
        // and extra stays null.
        if (getArguments() != null) {
            placeId = getArguments().getInt(ARG_PARAM_PLACE_ID);
            extra = getArguments().getString(ARG_PARAM2);
        }

        // Only the explicit value -1 skips Realm; all other ids open it and try to find the place.
        if(placeId != -1) {
            hasPlace = true;
            // Kept open until onDestroy, since place is read when the view is made and sent.
            realm = Realm.getDefaultInstance();
            // findFirst returns null when no POI matches, which sends the view down the general
            // feedback path.
            place = realm.where(POI.class).equalTo("id",placeId).findFirst();
        } else {
            hasPlace = false;
        }

        // A failed cast to LocApplication or a failing getAnalytics call leaves analytics and
        // screenName null.
        try {
            analytics = ((LocApplication)getActivity().getApplication()).getAnalytics();
            screenName = "Feedback";
        } catch(Exception e) {
            //Analytics not loaded this time
        }
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");
        bookFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");

        requestQueue = com.valtevo.lostoncampus.network.RequestManager.getInstance(getContext()).getRequestQueue();

        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // Falls back to -1 when no campus has been chosen.
        campusId = prefs.getInt(getString(R.string.USER_CAMPUS), -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback_screen, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard before the host is released, using the input field's window token.
        hideKeyboard(this.getActivity(), feedbackInput.getWindowToken());
        listener = null;
    }

    @Override
    public void onDestroy() {
        // Closing Realm makes place unusable, so no place data may be read after this point.
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyboard(this.getActivity(), feedbackInput.getWindowToken());
    }

    @Override
    public void onResume() {
        super.onResume();

        //Update Analytics
        try {
            // Logs a screen view on every resume. When analytics is null, logEvent throws a
            // NullPointerException, which the catch below swallows.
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

        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ImageView settingsImage = (ImageView) view.findViewById(R.id.toolbar_settings_img);
        // The settings icon is optional in the layout, so it is hidden only when it is present.
        if(settingsImage != null) {
            settingsImage.setVisibility(View.GONE);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow has the same effect as the system back button.
                FeedbackFragment.this.getActivity().onBackPressed();
            }
        });

        toolbarTitle.setTypeface(lightFont);
        toolbarTitle.setText("Feedback");

        sendButton = (FButton) view.findViewById(R.id.fBtnFeedbackSend);
        feedbackInput = (EditText) view.findViewById(R.id.editTextFeedback);

        titleView = (TextView) view.findViewById(R.id.textViewFeedbackTitle);
        titleView.setTypeface(boldFont);

        infoView = (TextView) view.findViewById(R.id.textViewFeedbackInfo);
        infoView.setTypeface(bookFont);

        // The send handler is chosen once, here. Place mode needs both the flag and a found place;
        // otherwise general feedback is used.
        if(hasPlace && place != null) {
            // For example, a place named Library gives the title "Improve Library". The info text
            // is hidden in this mode.
            String message = "Improve " + place.getName();
            titleView.setText(message);
            infoView.setVisibility(View.GONE);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Send feedback to place, then return to parent
                    sendPlaceFeedback(feedbackInput.getText().toString());
                    // The keyboard is hidden before leaving, so it does not stay on screen over
                    // the previous view.
                    hideKeyboard(FeedbackFragment.this.getActivity(), feedbackInput.getWindowToken());
                    FeedbackFragment.this.getActivity().onBackPressed();
                }
            });
        } else {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // General path: the message is sent without any place id, and the user then
                    // leaves the screen the same way.
                    sendGeneralFeedback(feedbackInput.getText().toString());
                    hideKeyboard(FeedbackFragment.this.getActivity(), feedbackInput.getWindowToken());
                    FeedbackFragment.this.getActivity().onBackPressed();
                }
            });
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface FeedbackListener {
    }
}
