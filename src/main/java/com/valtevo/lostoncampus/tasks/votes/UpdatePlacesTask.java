/*
 * Fetches one campus's points of interest through the LostApi service with RxJava and stores those
 * newer than the last update in Realm. fetchPlaces subscribes on the io scheduler and observes on
 * the main thread. onSuccess executes the AsyncTask with the list. doInBackground writes only POIs
 * whose updatedAt passes isNewer, inside one transaction. onPostExecute saves the current UTC time
 * as the places mark, disposes the subscription and notifies the listener. campusId and lastUpdate
 * are read by fetchPlaces, so their setters must be called before it.
 */
package com.valtevo.lostoncampus.tasks.votes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import timber.log.Timber;

public class UpdatePlacesTask extends AsyncTask<List<POI>, Integer, String> {

    private LostApi service;
    private SharedPreferences prefs;
    private CompositeDisposable disposables;
    private TaskListener listener;
    private String lastUpdate;
    private String dateFormat;
    private String prefKey;
    private String defaultDate;
    private int campusId;
    private boolean useLastUpdate;

    public UpdatePlacesTask(Context c, int cId, boolean useLast, LostApi s, SharedPreferences pref, TaskListener l){

        service = s;
        prefs = pref;
        campusId = cId;
        listener = l;
        useLastUpdate = useLast;
        disposables = new CompositeDisposable();
        defaultDate =  c.getString(R.string.DEFAULT_DATE);
        // A stored places mark is always used when one exists. The null fallback applies only when
        // nothing has been saved yet.
        lastUpdate = prefs.getString(c.getString(R.string.PREFS_PLACES_LAST_UPDATE), useLastUpdate ? defaultDate : null);
        dateFormat = c.getString(R.string.DATE_FORMAT);
        // The key shared by saveLastUpdate and setUseLastUpdate.
        prefKey = c.getString(R.string.PREFS_PLACES_LAST_UPDATE);
    }

    /**
     * True only when d is strictly later than lastUpdate, or when there is no lastUpdate. An equal
     * or unparsable date gives false, so that POI is not written.
     */
    private boolean isNewer(String d){
        Date compare;
        Date current;
        try {
            compare = new SimpleDateFormat(dateFormat).parse(d);
            // With no mark, any date that parses counts as newer. A date that does not parse still
            // returns false through the catch below.
            if (lastUpdate == null) return true;
            current = new SimpleDateFormat(dateFormat).parse(lastUpdate);

            return compare.after(current);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the current time in UTC with apply(). lastUpdate keeps its old value, so a rerun of
     * isNewer on this instance still compares against the old mark.
     */
    private void saveLastUpdate(){
        Date now = new Date();
        SimpleDateFormat sdfStart = new SimpleDateFormat(dateFormat);
        sdfStart.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String updated = sdfStart.format(now);

        Timber.tag("LOC-TIME").d("Places last update: "+updated);
        prefs.edit().putString(prefKey, updated).apply();
    }

    private final Consumer<List<POI>> onSuccess = new Consumer<List<POI>>() {
        @Override
        public void accept(List<POI> pois) {
            Timber.tag("Retrofit - Places").i("Last Update: "+lastUpdate);
            Timber.tag("Retrofit - Places").i("Updating places task: "+pois.size());
            // Only a PENDING task can be executed. A second emission or a repeated fetchPlaces is
            // ignored rather than throwing IllegalStateException.
            if (getStatus() == Status.PENDING)
                execute(pois);
        }
    };

    private final Consumer<Throwable> onError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable error) {
            Timber.tag("Retrofit - Places").e("Update Places Task Error: "+ error.getMessage());
            error.printStackTrace();
            // Reached once retry(3) is exhausted. The task never executes, so the places mark is
            // not advanced.
            listener.onError(error);
        }
    };

    @Override
    protected String doInBackground(final List<POI>... places) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int i = 0;
                for(POI p : places[0]){
                    // A POI with a null updatedAt is skipped. Otherwise it is written only when
                    // isNewer accepts it, so with a mark equal to the POI's date the row is
                    // skipped.
                    if(p.getUpdatedAt()!= null && isNewer(p.getUpdatedAt()))
                        realm.copyToRealmOrUpdate(p);
                    // Progress is published for every POI, skipped or not. So 5 places always
                    // report indexes 0 through 4 out of 5.
                    publishProgress(i, places[0].size());
                    i++;
                }
            }
        });
        realm.close();

        return "Place";
    }

    public void fetchPlaces() {
        Timber.tag("Retrofit - Places").i("Called doUpdatePlaces!");
        Disposable d =
                this.service
                        .getPointsOfInterest(campusId, lastUpdate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(onSuccess, onError);

        // Kept so onPostExecute can dispose the subscription.
        disposables.add(d);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Saved only after a completed write pass. A failed fetch keeps the previous mark.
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
     * Takes effect only for a fetchPlaces call made after this one.
     */
    public void setCampusId(int id){
        campusId = id;
    }

    /**
     * true reloads the stored mark or the default date. false sets lastUpdate to null, which makes
     * isNewer accept every POI whose date parses.
     */
    public void setUseLastUpdate(boolean useLast){
        useLastUpdate = useLast;

        if(useLastUpdate)
            lastUpdate = prefs.getString(prefKey, defaultDate);
        else
            lastUpdate = null;
    }
}
