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
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.network.ApiAddress;
import com.valtevo.lostoncampus.network.RequestManager;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current user's votes over HTTP, then stores them in Realm on a background thread,
 * in place of those stored before.
 * When that finishes, the listener receives "UserVotes".
 */
public class UserVotesTask extends AsyncTask<JSONArray, Integer, String> {

    RequestQueue requestQueue;
    String url;
    TaskListener listener;
    Context context;

    SharedPreferences prefs;
    String userToken;

    public UserVotesTask(Context context, TaskListener listener) {
        this.listener = listener;
        this.context = context;
        requestQueue = RequestManager.getInstance(context).getRequestQueue();

        prefs = this.context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // The token is read once here. Every request this instance sends uses this value, even if
        // the stored token changes later.
        userToken = prefs.getString(context.getString(R.string.USER_TOKEN), "null");
    }

    @Override
    protected String doInBackground(JSONArray... jsonArrays) {

        // Only the first array passed to execute is read, and fetchVotes always passes exactly
        // one.
        final JSONArray votes = jsonArrays[0];
        Realm realm = Realm.getDefaultInstance();
        // All votes are written in one transaction, so other Realm readers see either none or all
        // of this batch.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Vote has no primary key, so the stored votes are cleared first and end up being
                // the server's list, once each.
                realm.where(Vote.class).findAll().deleteAllFromRealm();
                Vote vote;
                for (int i = 0; i < votes.length(); i++) {
                    try {
                        JSONObject obj = votes.getJSONObject(i);

                        // Entries with no votable_id, or with it null, are skipped rather than
                        // stored.
                        if (!obj.isNull("votable_id")) {

                            vote = new Vote(obj);
                            // store the vote in Realm
                            realm.copyToRealm(vote);
                        }

                    } catch (JSONException ex) {
                        // A malformed entry is logged and skipped, and the rest of the batch still
                        // commits.
                        ex.printStackTrace();
                    }
                }
            }
        });
        // This instance was opened on the worker thread and must be closed on that same thread.
        realm.close();
        return "UserVotes";
    }

    public void fetchVotes() {

        url = ApiAddress.base() + "users/me/votes";
        url = (ApiAddress.base() + "users/me/votes").replace(" ", "%20");

        final Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json");
        mHeaders.put("Authorization", "Token " + userToken);

        Map<String, String> params = new HashMap<>();
        params.put("Authorization", "Token " + userToken);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray votes = response.getJSONArray("data");
                    Timber.d("LOC-USERVOTES", "Vote: " + votes.length());

                    Timber.tag("SubVotes").i(response.toString());
                    // An AsyncTask can run only once. Without this check, a second response (from
                    // calling fetchVotes again) would throw IllegalStateException.
                    if (getStatus() == Status.PENDING) {
                        execute(votes);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the listener is never told about them.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return mHeaders;
            }
        };

        // retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(3000,
                5, 1.0f));

        // The first attempt times out after 3000 ms and it is retried up to 5 more times. Volley
        // adds timeout times multiplier to the timeout after each retry, so 1.0 doubles it: 3, 6,
        // 12, 24, 48 and 96 seconds across 6 attempts before the error listener runs.
        requestQueue.add(request);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // A null listener is allowed, and the result is then dropped.
        if (listener != null) {
            listener.onSuccess(s);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
