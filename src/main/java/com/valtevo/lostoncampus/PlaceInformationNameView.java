/*
 * Shows a place's name, parent name, description and vote count, each text set in its own Gotham
 * font. loadVotes decides where the count comes from. A value of -1 on the POI means no count is
 * known yet, so it sends a GET with the user's stored token to the place's votes endpoint through
 * the Volley queue, and the response callback later calls setVoteCount. Any other value is shown
 * at once. hideParent removes the parent-name row from the layout.
 */
package com.valtevo.lostoncampus;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.network.ApiAddress;
import com.valtevo.lostoncampus.network.FormJsonRequest;
import com.valtevo.lostoncampus.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceInformationNameView extends RelativeLayout {

    View rootView;
    SharedPreferences prefs;

    Context context;

    com.android.volley.RequestQueue requestQueue;

    public PlaceInformationNameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.rootView = RelativeLayout.inflate(context, R.layout.place_information_name_view, this);

        // The queue comes from RequestManager, so requests from this view go through the queue it
        // hands out.
        requestQueue = RequestManager.getInstance(context).getRequestQueue();

        this.context = context;

        // Preferences are read later for the user's token in loadVotes.
        prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    public void loadVotes(Campus campus, POI poi) {

        // Setup our data array.

        final HashMap<String, String> postData = new HashMap<>();

        // Setup our headers.

        Map<String, String> headers = new HashMap<>();

        // The header value is "Token " followed by the stored token; if none is stored, the
        // literal text "null" is sent, giving "Token null".
        headers.put("Authorization", "Token " + prefs.getString(context.getString(R.string.USER_TOKEN), "null"));

        // For campus id 3 and place id 12 this builds base() + "campuses/3/places/12/votes".
        final String url = ApiAddress.base() + "campuses/" + campus.getId() + "/places/" + poi.getId() + "/votes";

        // Only spaces are percent-encoded here.
        String safe_url = url.replace(" ", "%20");

        if(poi.getVotes() == -1) {
            // Reads the count (a GET; a POST here would cast a love), with the token header. The
            // empty postData map is not sent with a GET.
            FormJsonRequest vote = new FormJsonRequest(Request.Method.GET, safe_url, postData, headers,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The body must look like {"data": {"votes": n}}; a missing key or
                                // wrong type throws JSONException, which is printed and leaves the
                                // shown count as it was.
                                JSONObject inner_data = response.getJSONObject("data");

                                int vote_count = inner_data.getInt("votes");

                                Timber.d("LOC-VOTE", "Vote: " + inner_data.toString());
                                Timber.d("LOC-VOTE", "Vote Count:" + vote_count);

                                // The fetched count is only shown; it is not written back to the
                                // POI, so another loadVotes on the same POI with -1 sends the
                                // request again.
                                setVoteCount(vote_count);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // On a network or HTTP error the count view keeps whatever text it had.
                    Timber.d("LOC-VOTE", "Oooops");
                    error.printStackTrace();
                }
            });

            Timber.d("LOC-VOTE", "Creating vote request - " + vote.toString());

            requestQueue.add(vote);
        } else {
            // Uses the count already stored on the POI with no network call, including 0.
            setVoteCount(poi.getVotes());
        }
    }

    /**
     * The main layout is found on this view and the parent row on rootView; because inflate was
     * given this as root, both searches cover the same tree. removeView has effect only if the
     * parent row is a direct child of the main layout.
     */
    public void hideParent() {
        // Remove the parent row.
        LinearLayout main_view = (LinearLayout) findViewById(R.id.placeInfromationMainLinearLayout);
        View parent_view = rootView.findViewById(R.id.placeInfromationParentLinearLayout);

        main_view.removeView(parent_view);
    }

    public void setVoteCount(int vote_count){
        TextView voteCountView = rootView.findViewById(R.id.textViewVoteCount);

        // A new Typeface is created from the asset on each call, as in the other setters.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");

        voteCountView.setTypeface(typeface);

        String vote_count_str = Integer.toString(vote_count);

        voteCountView.setText(vote_count_str);
    }

    public void setDescription(String description) {
        TextView view = rootView.findViewById(R.id.textViewPlaceInformationDescription);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf");
        view.setTypeface(typeface);

        view.setText(description);
    }

    public void setParentName(String name) {
        TextView view = rootView.findViewById(R.id.textViewPlaceInformationParent);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf");
        view.setTypeface(typeface);

        view.setText(name);
    }

    public void setPlaceName(String name) {
        TextView view = rootView.findViewById(R.id.textViewPlaceInformationName);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Black.ttf");
        view.setTypeface(typeface);

        // Logs the text size before the new name is set.
        Timber.d("LOC-TEXT", "Size before: " + view.getTextSize());

        view.setText(name);
    }
}
