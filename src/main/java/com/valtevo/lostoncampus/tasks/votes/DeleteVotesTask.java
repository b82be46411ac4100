/*
 * Background task that deletes every Vote row from the default Realm in one transaction, then
 * reports "Done" on the main thread to a listener that may be null.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.content.Context;
import android.os.AsyncTask;

import com.valtevo.lostoncampus.Database.Models.Vote;

import io.realm.Realm;

public class DeleteVotesTask extends AsyncTask<Void, Integer, String> {
    private Context context;
    private Realm realm;
    private TaskListener listener;

    public DeleteVotesTask(Context c, TaskListener l){
        this.context = c;
        this.listener = l;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The Realm is opened on the worker thread because an instance may only be used on the
        // thread that opened it. It is closed right after the transaction.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Vote.class).findAll().deleteAllFromRealm();
            }
        });
        realm.close();
        return "Done";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With a null listener the rows are still deleted and nothing is reported.
        if(listener != null) listener.onSuccess(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


}
