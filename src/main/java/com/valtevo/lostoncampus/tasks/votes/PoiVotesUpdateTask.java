/*
 * Refreshes the vote counts stored on POIs for one campus. subscribeVotes requests the counts
 * through LostApi on an IO thread, and the first list delivered on the main thread starts this
 * AsyncTask with it. doInBackground writes each count onto the POI with the matching id inside one
 * Realm transaction and reports progress as it goes. onPostExecute then clears the subscription
 * and passes "Votes" to the listener. Nothing happens until subscribeVotes is called.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.os.AsyncTask;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.Campus.CampusVote;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.List;

import timber.log.Timber;

public class PoiVotesUpdateTask extends AsyncTask<List<CampusVote>, Integer, String> {

    private TaskListener listener;
    private LostApi api;
    private CompositeDisposable disposables;
    private int campusId;

    /**
     * Runs on the main thread because of observeOn, which is where AsyncTask.execute must be
     * called. The PENDING check lets only the first delivered list start the task, since an
     * AsyncTask runs once.
     */
    private final Consumer<List<CampusVote>> votesConsumer = new Consumer<List<CampusVote>>() {
        @Override
        public void accept(final List<CampusVote> votes) {

            Timber.tag("Retrofit - Votes").i("Updating votes task: " + votes.size());
            if (getStatus() == Status.PENDING) {
                execute(votes);
            }
        }
    };

    /**
     * Reached only after retry(3) has resubscribed three more times, four attempts in all, without
     * success.
     */
    private final Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Timber.tag("Retrofit - Votes").e("Update Votes Task Error: " + throwable.getMessage());
            throwable.printStackTrace();
            listener.onError(throwable);
        }
    };

    public PoiVotesUpdateTask(int campusId, LostApi api, TaskListener listener) {
        this.api = api;
        this.listener = listener;
        this.campusId = campusId;
        this.disposables = new CompositeDisposable();
    }

    @Override
    protected String doInBackground(List<CampusVote>... lists) {

        // Only the first list is used; execute is called with exactly one.
        final List<CampusVote> campusVotes = lists[0];

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int i = 0;
                // Progress is sent before i is incremented, so three votes give (0,3), (1,3) and
                // (2,3). A vote whose id matches no POI is skipped but still counted.
                for (CampusVote vote : campusVotes) {

                    int votes = vote.getVotes();
                    int poiId = vote.getId();
                    POI poi = realm.where(POI.class).equalTo("id", poiId).findFirst();
                    if (poi != null) {
                        poi.setVotes(votes);
                    }
                    publishProgress(i, campusVotes.size());
                    i++;
                }
            }
        });

        realm.close();

        return "Votes";
    }

    public void subscribeVotes() {

        // subscribeOn keeps the request off the main thread, and observeOn brings results back to
        // it for execute.
        disposables.add(api.getCampusVotes(campusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribe(votesConsumer, errorConsumer));
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Disposes the network subscription; the CompositeDisposable stays usable afterwards.
        disposables.clear();
        listener.onSuccess(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the zero-based index and values[1] the total sent from doInBackground.
        listener.onProgress(values[0], values[1]);
    }
}
