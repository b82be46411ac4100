/*
 * Older Volley path that downloads one campus's places as JSON and stores them as POI rows in
 * Realm. The caller builds the task and calls fetchPlaces. The response listener starts the
 * AsyncTask with the "data" array. doInBackground writes the matching rows in one transaction and
 * publishes progress. onPostExecute closes the constructor's Realm, saves the current UTC time as
 * the new mark and notifies the listener. The mark read from SharedPreferences at construction
 * sets both the query parameter and the isNewer filter.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.network.ApiAddress;
import com.valtevo.lostoncampus.network.RequestManager;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LegacyUpdatePlacesTask extends AsyncTask<JSONArray, Integer, String> {

    private Context context;
    private Realm realm;
    private RequestQueue requestQueue;
    private int campusId;
    private boolean updatedOnly;
    private String url;
    private TaskListener listener;
    /**
     * Read once in the constructor. saveLastUpdate writes a new value to preferences but leaves
     * this field unchanged.
     */
    private String lastUpdate;
    private SharedPreferences prefs;

    public LegacyUpdatePlacesTask(Context c, int cId, boolean updatedSince, TaskListener l){
        context = c;
        // This Realm is separate from the one opened in doInBackground and is closed in
        // onPostExecute, or when the fetch fails.
        realm = Realm.getDefaultInstance();
        requestQueue = RequestManager.getInstance(context).getRequestQueue();
        campusId = cId;
        updatedOnly = updatedSince;
        listener = l;
        prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // When no mark has been stored yet, the DEFAULT_DATE resource is used instead.
        lastUpdate = prefs.getString(context.getString(R.string.PREFS_PLACES_LAST_UPDATE), context.getString(R.string.DEFAULT_DATE));

        // fetchPlaces rebuilds the same URL from the same fields before it sends the request.
        if(updatedOnly)
            url = ApiAddress.base() + "campuses/"+campusId+"/places?updated_since_utc="+lastUpdate;
        else
            url = ApiAddress.base() + "campuses/"+campusId+"/places";

        // The date can contain spaces. Only spaces are percent-encoded, so the query value stays
        // inside the URL.
        url = url.replace(" ", "%20");
    }

    /**
     * Returns true only when both strings parse and date is strictly later than lastUpdate. An
     * equal date, an earlier date or a ParseException gives false, and the row is dropped. Both
     * strings are parsed with the same pattern in the default time zone.
     */
    private boolean isNewer(String date){
        try {
            Date compare = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT)).parse(date);
            Date current = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT)).parse(lastUpdate);
            if(compare.after(current)) {
                return true;
            }else{
                Timber.d("LOC-PLACE", date+" Doesn't need an update!");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Formats the current time in UTC with the app's date pattern and stores it with apply(), so
     * the write happens asynchronously. The next updated-only fetch then asks only for changes
     * after this run.
     */
    private void saveLastUpdate(){
        Date now = new Date();
        SimpleDateFormat sdfStart = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT));
        sdfStart.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String updated = sdfStart.format(now);

        Timber.d("LOC-TIME", "Places last update: "+updated);
        prefs.edit().putString(context.getString(R.string.PREFS_PLACES_LAST_UPDATE), updated).apply();
    }


    @Override
    protected String doInBackground(final JSONArray... places) {
        // A fresh Realm is opened here because the constructor's instance belongs to the thread
        // that created the task.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // places[0] is the "data" array handed over by fetchPlaces.
                for(int i = 0; i < places[0].length(); i++){
                    try {
                        JSONObject json = places[0].getJSONObject(i);

                        // A row is written only if its campus_id matches this campus and it has a
                        // non-null updated_at, later than lastUpdate when only updates were asked
                        // for. All other rows are dropped without notice.
                        if (!json.isNull("campus_id") && json.getInt("campus_id") == campusId && !json.isNull("updated_at") && (!updatedOnly || isNewer(json.getString("updated_at")))) {
                            realm.copyToRealmOrUpdate(new POI(json));
                            // Progress is published only for rows that are written, and it carries
                            // the row's index. So the amounts can skip values: if rows 0 and 2 of
                            // 5 are written, the reports are (0,5) then (2,5).
                            publishProgress(i, places[0].length());
                        }
                    } catch (JSONException e) {
                        // A row that throws JSONException is skipped, and the loop goes on with
                        // the next row.
                        e.printStackTrace();
                    }
                }
            }
        });
        realm.close();

        return "Place";
    }

    public void fetchPlaces() {
        if(updatedOnly)
            url = ApiAddress.base() + "campuses/"+campusId+"/places?updated_since_utc="+lastUpdate;
        else
            url = ApiAddress.base() + "campuses/"+campusId+"/places";

        url = url.replace(" ", "%20");

        // Used only to log how long the request took.
        final long startTime = System.currentTimeMillis();
        Timber.tag("Retrofit").d("Old Places called: "+url);
        // The cast selects the constructor overload whose body parameter is a JSONObject.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without a "data" array goes to the catch below. That closes the
                    // constructor's Realm and never starts the task.
                    JSONArray items = response.getJSONArray("data");
                    Timber.d("LOC-PLACES","Items: "+items.length());
                    Timber.tag("Retrofit").i("Total time: "+(System.currentTimeMillis() - startTime));

                    // Only a PENDING task may be executed. This stops a repeated fetchPlaces from
                    // calling execute a second time, which AsyncTask rejects with
                    // IllegalStateException.
                    if (getStatus() == Status.PENDING) execute(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    realm.close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("LOC-NETWORK","URL: "+url);
                // On failure the task never runs, so onPostExecute won't close the constructor's
                // Realm. It is closed here instead.
                realm.close();
                if(listener != null) listener.onError(error);
                error.printStackTrace();
            }
        });
        // The first timeout is 3000 ms, with up to 5 retries. Volley adds timeout times the
        // multiplier after each try, so a multiplier of 1 doubles it: 3000, 6000, 12000, 24000,
        // 48000, then 96000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 5, 1f));

        requestQueue.add(request);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Closes the constructor's Realm. The worker's own Realm was already closed in
        // doInBackground.
        realm.close();
        Timber.d("LOC-DONE","Finished: "+result);

        // The mark is saved only after a write pass has finished. A failed fetch keeps the old
        // mark, so the next run asks again from that point.
        saveLastUpdate();
        listener.onSuccess(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the index of the written row and values[1] is the array length.
        listener.onProgress(values[0], values[1]);
    }
}
