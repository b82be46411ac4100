/*
 * Keeps two lists: the subjects the user follows, shown as chips, and the latest search results,
 * shown as rows. It fills both from LostApi and acts as the data source that the two adapters bind
 * rows from. Each request runs on the IO scheduler, its result is handled on the main thread, and
 * its disposable is registered. In the success callback the lists are updated and the view is told
 * to redraw. start opens a Realm, sets up both views and loads the follow list; clearDisposables
 * closes the Realm again.
 */
package com.valtevo.lostoncampus.features.follow_subjects.ui;

import timber.log.Timber;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Subjects.AddSubject;
import com.valtevo.lostoncampus.Database.Models.Subjects.Subject;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.presenter.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FollowSubjectsPresenter extends BasePresenter<FollowSubjectsView> implements FollowSubjectsDataSource {

    /**
     * Realm opened in start() and closed in clearDisposables().
     */
    private Realm realm;

    /**
     * The repository to query remote data as the user searches/interacts with the subject list.
     */
    private LostApi repository;

    /**
     * Tell the lists what to display
     */
    private List<UserSubject> userSubjects = new ArrayList<>();
    /**
     * Results of the latest search, indexed by position in the subject list.
     */
    private List<Subject> subjects = new ArrayList<>();

    /**
     * Get the campus that they are searching in.
     */
    private AppPreferences campusPreferences;
    /**
     * Campus most recently looked up by searchSubjects.
     */
    private Campus campus;

    public FollowSubjectsPresenter(
            FollowSubjectsView view,
            LostApi repository,
            AppPreferences campusPreferences) {
        super(view);
        this.repository = repository;
        this.campusPreferences = campusPreferences;
    }

    /**
     * Replaces the whole follow list with the server's list. The progress HUD is dismissed on both
     * success and error; after an error the previous list stays as it was.
     */
    private void loadUserSubjects() {
        view.showProgress();
        addDisposable(repository.getUserSubjects()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<UserSubject>>() {
                    @Override
                    public void accept(List<UserSubject> userSubjectList) {
                        Timber.tag("Subject").i("Successfully got user subjects: " + userSubjectList.toString());
                        userSubjects.clear();
                        userSubjects.addAll(userSubjectList);
                        view.refreshChips();
                        view.dismissProgress();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Timber.tag("Subject").e(throwable);
                        view.dismissProgress();
                    }
                })
        );
    }

    @Override
    public int getSubjectCount() {
        return subjects.size();
    }

    /**
     * The row's indicator shows minus for a followed subject and plus otherwise.
     */
    @Override
    public void bindSubject(SubjectViewHolder holder, int position) {
        Subject subject = subjects.get(position);
        holder.setCode(subject.getCode());
        holder.setName(subject.getName());
        if (isFollowed(subject.getId())) {
            holder.setFollowed(true);
        } else {
            holder.setFollowed(false);
        }
    }

    @Override
    public int getChipCount() {
        return userSubjects.size();
    }

    @Override
    public void bindChip(ChipViewHolder holder, int position) {
        // A chip shows the code of the followed subject.
        holder.setLabel(userSubjects.get(position).getSubject().getCode());
    }

    /**
     * The Realm is opened before the views are set up and the load begins. The view's setup
     * methods must run before loadUserSubjects, because its callback calls refreshChips on the
     * chip adapter.
     */
    @Override
    public void start() {
        super.start();
        realm = Realm.getDefaultInstance();
        view.setupChipView();
        view.setupSubjectList();
        loadUserSubjects();
    }

    /**
     * Requires start to have run first; otherwise realm is null here.
     */
    @Override
    public void clearDisposables() {
        super.clearDisposables();
        realm.close();
    }

    /**
     * Sends the follow request and adds the returned UserSubject only if no entry with the same
     * subject id is present, which avoids duplicate chips when a subject is followed twice. Errors
     * are only logged.
     */
    public void followSubject(int subjectId) {
        AddSubject addSubject = new AddSubject(subjectId);
        addDisposable(repository.addUserSubject(addSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<UserSubject>() {
                    @Override
                    public void accept(UserSubject sub) {
                        Timber.tag("Subject").i("Successfully followed subject: " + sub.toString());
                        if (!isFollowed(sub.getSubject().getId())) userSubjects.add(sub);
                        view.showSubjectList();
                        view.refreshChips();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Timber.tag("Subject").e(throwable);
                    }
                })
        );
    }

    /**
     * Both getters index directly into their lists, so the position must come from the matching
     * adapter.
     */
    public Subject getSubjectAt(int position) {
        return subjects.get(position);
    }

    public UserSubject getUserSubjectAt(int position) { return userSubjects.get(position); }

    /**
     * Compares Subject ids, not UserSubject ids, with a linear scan of the follow list. An empty
     * list returns false.
     */
    public boolean isFollowed(int subjectId) {
        for (UserSubject userSub : userSubjects) {
            if (userSub.getSubject().getId() == subjectId) return true;
        }
        return false;
    }

    /**
     * Opens its own Realm on the calling thread and closes it before returning. The selected
     * campus id is widened to long for the query, and the institution id is read before the close.
     * If no campus matches or it has no institution, no request is sent and the results stay
     * unchanged.
     */
    public void searchSubjects(String query) {
        Realm realm = Realm.getDefaultInstance();
        int campusId = campusPreferences.getSelectedCampusId();
        this.campus = realm.where(Campus.class)
                .equalTo("id", (long) campusId)
                .findFirst();

        if (campus != null && campus.getInstitution() != null) {
            addDisposable(
                    repository.searchSubjects(query, campus.getInstitution().getId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<List<Subject>>() {
                                @Override
                                public void accept(List<Subject> loadedSubjects) {
                                    Timber.tag("Subject").i("Successfully got subjects: " + loadedSubjects.toString());
                                    // Replaces the previous results entirely and then scrolls the
                                    // list back to the first row.
                                    subjects.clear();
                                    subjects.addAll(loadedSubjects);
                                    view.showSubjectList();
                                    view.scrollToTop();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    Timber.tag("Subject").e(throwable);
                                }
                            })
            );
        }
        realm.close();
    }

    /**
     * Takes a UserSubject id. The entry is removed locally only after the server confirms the
     * delete; on error it remains and the error is only logged.
     */
    public void unfollowSubject(int userSubjectId) {
        addDisposable(repository.deleteUserSubject(userSubjectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action() {
                            @Override
                            public void run() {
                                Timber.tag("Subject").i("Successfully unfollowed subject: " + Integer.toString(userSubjectId));
                                userSubjects.removeIf(new java.util.function.Predicate<UserSubject>() {
                                    @Override
                                    public boolean test(UserSubject sub) {
                                        return sub.getId() == userSubjectId;
                                    }
                                });
                                view.showSubjectList();
                                view.refreshChips();
                            }
                        },
                        throwable -> {
                            Timber.tag("Subject").e(throwable);
                        })
        );
    }

    /**
     * Sends a delete for every follow entry that matches the subject's id. The list itself changes
     * only later, inside each request's success callback.
     */
    public void unfollowMatchingSubject(Subject subject) {
        for (UserSubject userSubject : userSubjects) {
            if (userSubject.getSubject().getId() == subject.getId()) {
                unfollowSubject(userSubject.getId());
            }
        }
    }

}
