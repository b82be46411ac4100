/*
 * Background task that deletes every POI row from the default Realm in one transaction and then
 * reports "Done" to the listener on the main thread. The listener must not be null, because
 * onPostExecute calls it without a check.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.content.Context;
import android.os.AsyncTask;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DeletePoisTask extends AsyncTask<Void, Integer, String> {
    private Context context;
    private Realm realm;
    private RealmConfiguration configuration;
    private TaskListener listener;

    public DeletePoisTask(Context c, RealmConfiguration configuration, TaskListener l){
        this.context = c;
        this.configuration = configuration;
        this.listener = l;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A Realm instance is bound to the thread that opened it, so it is opened and closed here
        // on the worker thread.
        realm = Realm.getDefaultInstance();
        // executeTransaction commits when the body returns and cancels the transaction if the body
        // throws.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(POI.class).findAll().deleteAllFromRealm();
            }
        });
        realm.close();
        return "Done";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onSuccess(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


}
