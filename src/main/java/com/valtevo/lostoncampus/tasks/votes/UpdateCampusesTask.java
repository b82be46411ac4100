/*
 * Fetches campuses through the LostApi service with RxJava and writes them to Realm through an
 * AsyncTask. fetchCampuses subscribes on the io scheduler and observes on the main thread.
 * onSuccess then executes the task with the list, doInBackground upserts every campus in one
 * transaction, and onPostExecute saves the current UTC time as the new mark, disposes the
 * subscription and calls the listener. lastUpdate is passed to getCampuses as its argument. Each
 * instance can run the task once.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import timber.log.Timber;

public class UpdateCampusesTask extends AsyncTask<List<Campus>, Integer, String> {

    private LostApi service;
    private CompositeDisposable disposables;
    private TaskListener listener;
    private String lastUpdate;
    private SharedPreferences prefs;
    private String prefKey;
    private String dateFormat;
    private String defaultDate;
    private boolean useLastUpdate;

    public UpdateCampusesTask(Context c, LostApi s, boolean useLast, SharedPreferences pref, TaskListener l){
        this.useLastUpdate= useLast;
        this.prefs = pref;
        this.service = s;
        this.listener = l;
        disposables = new CompositeDisposable();
        defaultDate =  c.getString(R.string.DEFAULT_DATE);
        // When useLast is false the fallback is null, but a stored value still wins. lastUpdate is
        // therefore null only when nothing has been saved yet; setUseLastUpdate(false), by
        // contrast, always forces null.
        lastUpdate = this.prefs.getString(c.getString(R.string.PREFS_CAMPUS_LAST_UPDATE), useLastUpdate ? defaultDate : null);
        dateFormat = c.getString(R.string.DATE_FORMAT);
        // This is the same key read just above. saveLastUpdate and setUseLastUpdate use it too.
        prefKey = c.getString(R.string.PREFS_CAMPUS_LAST_UPDATE);
    }

    /**
     * Stores the current time, formatted in UTC, under prefKey with apply(). The lastUpdate field
     * is left as it was.
     */
    private void saveLastUpdate(){
        Date now = new Date();
        SimpleDateFormat sdfStart = new SimpleDateFormat(dateFormat);
        sdfStart.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String updated = sdfStart.format(now);

        Timber.tag("LOC-TIME").d("Campus last update: "+updated);
        prefs.edit().putString(prefKey, updated).apply();
    }

    private final Consumer<List<Campus>> onSuccess = new Consumer<List<Campus>>() {
        @Override
        public void accept(List<Campus> campuses) {
            Timber.tag("Retrofit - Campuses").i("Last Update: "+lastUpdate);
            Timber.tag("Retrofit - Campuses").i("Updating campuses task: "+campuses.size());
            // Only a PENDING task may be executed. A later emission or a second fetchCampuses is
            // ignored instead of throwing IllegalStateException.
            if (getStatus() == Status.PENDING) execute(campuses);
        }
    };

    private final Consumer<Throwable> onError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable error) {
            Timber.tag("Retrofit - Campuses").e("Update Campuses Task Error: "+ error.getMessage());
            error.printStackTrace();
            // This runs only after retry(3) has given up, that is after at most four attempts. The
            // task is not executed, so the mark is not saved.
            listener.onError(error);
        }
    };

    @Override
    protected String doInBackground(final List<Campus>... campuses) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int i = 0;
                // Every campus in the list is upserted by primary key, with no filtering.
                for(Campus c : campuses[0]){
                    realm.copyToRealmOrUpdate(c);
                    // i counts from 0, so the last report is (size-1, size). For example, 3
                    // campuses give (0,3), (1,3), (2,3).
                    publishProgress(i, campuses[0].size());
                    i++;
                }
            }
        });
        realm.close();

        return "Campus";
    }

    public void fetchCampuses() {
        Disposable d =
                this.service
                        .getCampuses(lastUpdate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(onSuccess, onError);

        // Kept so that onPostExecute can dispose the subscription with clear().
        disposables.add(d);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        saveLastUpdate();
        // clear() disposes the subscription and leaves the container usable.
        disposables.clear();
        listener.onSuccess(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listener.onProgress(values[0], values[1]);
    }

    /**
     * Affects only a fetchCampuses call made afterwards. true re-reads the stored mark, or the
     * default date if none is stored. false sets lastUpdate to null whatever is stored.
     */
    public void setUseLastUpdate(boolean useLast){
        useLastUpdate = useLast;

        if(useLastUpdate)
            lastUpdate = prefs.getString(prefKey, defaultDate);
        else
            lastUpdate = null;
    }
}
