/*
 * Lets the user search subjects and follow or unfollow them, showing followed subjects as
 * removable chips above a searchable result list. The fragment is the passive view: Dagger injects
 * a presenter and two adapters in onActivityCreated, and presenter.start then calls back into
 * setupChipView, setupSubjectList and the progress and refresh methods. Typing in the search box
 * is debounced and passed to the presenter once it reaches three characters. Taps on list rows and
 * chips come back through toggleSubject and onChipRemoved. Each follow or unfollow is also
 * reported to the host activity through FollowSubjectsListener.
 */
package com.valtevo.lostoncampus.features.follow_subjects;

import timber.log.Timber;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Subjects.Subject;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.features.follow_subjects.component.DaggerFollowSubjectsComponent;
import com.valtevo.lostoncampus.features.follow_subjects.factory.FragmentModule;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipRemoveListener;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectSelectionListener;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class FollowSubjectsFragment extends Fragment implements
        FollowSubjectsView,
        ChipRemoveListener,
        SubjectSelectionListener {

    private KProgressHUD progressHud;

    /**
     * Host activity callback. It is set in onAttach and cleared in onDetach, so every use checks
     * for null.
     */
    FollowSubjectsListener listener;

    /**
     * Filled in through FollowSubjectsFragmentInjector during the Dagger injection in
     * onActivityCreated.
     */
    FollowSubjectsPresenter presenter;
    /**
     * Converts density-independent pixels to raw pixels. For example, 46dp at a density of 3.0
     * gives 138px; callers truncate the result to int.
     */
    private float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Posts the scroll to the UI thread and does nothing if the fragment is no longer attached to
     * an activity.
     */
    private void scrollListToTop() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subjectList.scrollToPosition(0);
                }
            });
        }
    }

    public FollowSubjectsFragment() {}

    @BindView(R.id.recyclerViewSubjectChips) RecyclerView chipList;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView title;
    @BindView(R.id.toolbar_settings_img) ImageView settingsIcon;

    @BindView(R.id.editTextFollowSubjectsSearch) EditText searchBox;
    @BindView(R.id.imageViewFollowSubjectsSearchClear) ImageView searchBoxClear;
    @BindView(R.id.recyclerViewSubjectList) RecyclerView subjectList;
    @BindView(R.id.linearHintLayout) LinearLayout hintLayout;

    /**
     * Both adapters are injected and read their rows from the presenter, which acts as their
     * FollowSubjectsDataSource.
     */
    SubjectAdapter subjectAdapter;
    ChipAdapter chipAdapter;

    /**
     * Decides from the presenter's current follow list whether the tapped row is followed or
     * unfollowed. The host listener is told at once, before the server request finishes.
     */
    @Override
    public void toggleSubject(int position) {
        Subject subject = presenter.getSubjectAt(position);
        if (presenter.isFollowed(subject.getId())) {
            // Unfollows by matching subject id, because a search result row holds a Subject, not
            // the UserSubject id that the delete request needs.
            presenter.unfollowMatchingSubject(subject);
            if (listener != null) {
                listener.onSubjectUnfollowed(subject.getId());
            }
        } else {
            presenter.followSubject(subject.getId());
            if (listener != null) {
                listener.onSubjectFollowed(subject.getId());
            }
        }
    }

    @Override
    public void dismissProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHud.dismiss();
            }
        });
    }

    @Override
    public void showProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHud.show();
            }
        });
    }

    /**
     * Redraws the chips, then resizes the chip area according to how many chips there are.
     */
    @Override
    public void refreshChips() {
        Timber.tag("Subject").i("Chip view updating!");
        chipAdapter.notifyDataSetChanged();
        ViewGroup.LayoutParams params = chipList.getLayoutParams();

        // The chip area grows in steps as more subjects are followed
        if (chipAdapter.getItemCount() == 0) {
            params.height = (int) dpToPx(getContext(), 0);
        } else if (chipAdapter.getItemCount() > 0 && chipAdapter.getItemCount() <= 3) {
            params.height = (int) dpToPx(getContext(), 46);
        } else if (chipAdapter.getItemCount() > 3 && chipAdapter.getItemCount() <= 6) {
            params.height = (int) dpToPx(getContext(), 76);
        } else if (chipAdapter.getItemCount() > 6) {
            params.height = (int) dpToPx(getContext(), 106);
        }

        chipList.setLayoutParams(params);
        // Scrolls to the bottom of the chip content so the most recently added chips stay in view.
        chipList.scrollTo(0, chipList.computeVerticalScrollRange());
    }

    /**
     * Called once from presenter.start. FlowLayoutManager wraps chips onto new rows as each row
     * fills.
     */
    @Override
    public void setupChipView() {
        Timber.tag("Subject").i("Loading chip view!");
        chipList.setAdapter(chipAdapter);
        FlowLayoutManager chipLayoutManager = new FlowLayoutManager();
        chipList.setLayoutManager(chipLayoutManager);
        final int spacing = (int) dpToPx(getContext(), 5);
        chipList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 5dp on every side of each chip, so two neighbouring chips end up 10dp
                // apart.
                outRect.right = spacing;
                outRect.left = spacing;
                outRect.bottom = spacing;
                outRect.top = spacing;
            }
        });
        chipAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollToTop() {
        scrollListToTop();
    }

    /**
     * Rebinds all rows so the plus and minus indicators follow the latest follow state. The list
     * only becomes visible for a query of three or more characters, the same limit the search
     * stream uses.
     */
    @Override
    public void showSubjectList() {
        subjectAdapter.notifyDataSetChanged();
        if (searchBox.getText().toString().length() >= 3) {
            subjectList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after onCreateView has bound the views, which presenter.start needs because it sets up
     * both RecyclerViews straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DaggerFollowSubjectsComponent.builder()
                .fragmentModule(new FragmentModule(this))
                .appComponent(LocApplication.getApp(getActivity()).getComponent())
                .build()
                .inject(this);

        // The HUD is created before presenter.start below, because loading followed subjects
        // uses it.
        progressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        presenter.start();
    }

    /**
     * Fails fast if the host activity does not implement FollowSubjectsListener.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FollowSubjectsListener) {
            listener = (FollowSubjectsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FollowSubjectFragmentListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_subjects, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Tells the host activity each time the fragment stops.
     */
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStopped();
        }
    }

    /**
     * Disposes pending requests and closes the presenter's Realm. presenter.start opens that Realm
     * again when the view is made anew.
     */
    public void onDestroyView() {
        super.onDestroyView();
        presenter.clearDisposables();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface slabTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");
        title.setText("Follow Subjects");
        title.setTypeface(slabTitle);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        settingsIcon.setVisibility(View.GONE);

        searchBoxClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBox.getText().clear();
            }
        });
        // Shows the clear icon whenever there is any text. Below three characters it hides the
        // result list and shows the hint; at three or more it only hides the hint, and the list
        // reappears when showSubjectList runs after results arrive.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    searchBoxClear.setVisibility(View.VISIBLE);
                } else {
                    searchBoxClear.setVisibility(View.INVISIBLE);
                }
                if (editable.toString().length() < 3) {
                    subjectList.setVisibility(View.INVISIBLE);
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Emits only after 250ms without a keystroke, so typing "mat" and then "h" quickly
        // searches just "math". Text shorter than three characters, including an empty box, never
        // reaches the presenter. debounce delivers on RxJava's computation scheduler, so
        // searchSubjects runs off the main thread.
        RxTextView.textChanges(searchBox)
                .debounce(250, TimeUnit.MILLISECONDS)
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) {
                        return charSequence.length() >= 3;
                    }
                })
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        presenter.searchSubjects(charSequence.toString());
                    }
                });
    }

    /**
     * Chips are indexed by position in the presenter's follow list. The delete request uses the
     * UserSubject id, while the host listener receives the Subject id.
     */
    @Override
    public void onChipRemoved(int position) {
        UserSubject userSubject = presenter.getUserSubjectAt(position);
        presenter.unfollowSubject(userSubject.getId());
        if (listener != null) {
            listener.onSubjectUnfollowed(userSubject.getSubject().getId());
        }
    }

    /**
     * Called once from presenter.start. The LinearLayoutManager set last is the one that takes
     * effect, giving a vertical list with dividers between rows.
     */
    @Override
    public void setupSubjectList() {
        subjectList.setAdapter(subjectAdapter);
        subjectList.setLayoutManager(new FlowLayoutManager());

        LinearLayoutManager subjectLayoutManager = new LinearLayoutManager(getContext());
        subjectLayoutManager.setAutoMeasureEnabled(false);
        subjectLayoutManager.setOrientation(RecyclerView.VERTICAL);
        subjectList.setLayoutManager(subjectLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(subjectList.getContext(),
                subjectLayoutManager.getOrientation());
        subjectList.addItemDecoration(divider);

        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity. The ids passed in are Subject ids, not UserSubject ids.
     */
    public interface FollowSubjectsListener {
        void onStopped();
        void onSubjectFollowed(int subjectId);
        void onSubjectUnfollowed(int subjectId);
    }
}
