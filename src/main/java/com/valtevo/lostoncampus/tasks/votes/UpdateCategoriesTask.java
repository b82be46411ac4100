/*
 * Fetches categories through the LostApi service with RxJava and stores them in Realm through an
 * AsyncTask. The order is the same as for campuses. fetchCategories subscribes on the io scheduler
 * and observes on the main thread. onSuccess executes the task with the list, doInBackground
 * upserts every category in one transaction while publishing progress, and onPostExecute saves the
 * current UTC time under the category key, disposes the subscription and tells the listener.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.Category;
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

public class UpdateCategoriesTask extends AsyncTask<List<Category>, Integer, String> {

    private LostApi service;
    private CompositeDisposable disposables;
    private TaskListener listener;
    private String lastUpdate;
    private SharedPreferences prefs;
    private String prefKey;
    private String dateFormat;
    private String defaultDate;
    private boolean useLastUpdate;

    public UpdateCategoriesTask(Context c, LostApi s, boolean useLast, SharedPreferences pref, TaskListener l){
        this.useLastUpdate= useLast;
        this.prefs = pref;
        this.service = s;
        this.listener = l;
        disposables = new CompositeDisposable();
        defaultDate =  c.getString(R.string.DEFAULT_DATE);
        // The null fallback for useLast false applies only when no category mark is stored. Any
        // saved mark is used either way.
        lastUpdate = this.prefs.getString(c.getString(R.string.PREFS_CATEGORY_LAST_UPDATE), useLastUpdate ? defaultDate : null);
        dateFormat = c.getString(R.string.DATE_FORMAT);
        // The same key is read above, written by saveLastUpdate and re-read by setUseLastUpdate.
        prefKey = c.getString(R.string.PREFS_CATEGORY_LAST_UPDATE);
    }

    /**
     * Writes the current UTC time with apply() under the category key, not the campus key. The
     * lastUpdate field keeps its old value.
     */
    private void saveLastUpdate(){
        Date now = new Date();
        SimpleDateFormat sdfStart = new SimpleDateFormat(dateFormat);
        sdfStart.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String updated = sdfStart.format(now);

        Timber.tag("LOC-TIME").d("Campus last update: "+updated);
        prefs.edit().putString(prefKey, updated).apply();
    }

    private final Consumer<List<Category>> onSuccess = new Consumer<List<Category>>() {
        @Override
        public void accept(List<Category> categories) {
            Timber.tag("Retrofit - Categories").i("Last Update: "+lastUpdate);
            Timber.tag("Retrofit - Categories").i("Updating categories task: "+categories.size());
            // Executes only while PENDING. A second emission or a repeated fetchCategories after
            // the start is ignored rather than throwing IllegalStateException.
            if (getStatus() == Status.PENDING)
                execute(categories);
        }
    };

    private final Consumer<Throwable> onError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable error) {
            Timber.tag("Retrofit - Categories").e("Update Categories Task Error: "+ error.getMessage());
            error.printStackTrace();
            // Called after retry(3) has used up its three resubscriptions. The task is never
            // executed, so the mark stays unchanged.
            listener.onError(error);
        }
    };

    @Override
    protected String doInBackground(final List<Category>... categories) {
        // This Realm belongs to the worker thread, so it is opened and closed here.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int i = 0;
                for(Category c : categories[0]){
                    // Each category is inserted or replaced by primary key, with no date filter.
                    realm.copyToRealmOrUpdate(c);
                    // Progress is the 0-based index and the list size. For example, 4 categories
                    // report 0 through 3 out of 4.
                    publishProgress(i, categories[0].size());
                    i++;
                }
            }
        });
        realm.close();

        return "Category";
    }

    public void fetchCategories() {
        Disposable d =
                this.service
                        .getCategories(lastUpdate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(onSuccess, onError);

        // Tracked so that onPostExecute can dispose it.
        disposables.add(d);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs only after a successful write, so a failed fetch leaves the old mark in place.
        saveLastUpdate();

        disposables.clear();
        listener.onSuccess(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listener.onProgress(values[0], values[1]);
    }

    /**
     * Call this before fetchCategories. true loads the stored mark or the default date. false
     * clears lastUpdate even when a mark is stored.
     */
    public void setUseLastUpdate(boolean useLast){
        useLastUpdate = useLast;

        if(useLastUpdate)
            lastUpdate = prefs.getString(prefKey, defaultDate);
        else
            lastUpdate = null;
    }
}
