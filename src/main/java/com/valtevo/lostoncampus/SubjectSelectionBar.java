/*
 * A horizontal bar of followed-subject items, each showing a subject code and an optional unread
 * badge, with dividers between items. setItems builds one inflated view per UserSubject, tagged
 * with that subject. refreshLayout rebuilds the TableRow from those views, sizing badges by item
 * count and hiding badges that have no positive stored count. setBadgeCount stores a count by
 * subject id and rebuilds, and with no items the row shows a tappable prompt instead. Each item's
 * click handler is attached in addItem, so setListener must come before setItems for item taps to
 * reach the listener.
 */
package com.valtevo.lostoncampus;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.core.content.ContextCompat;

import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectSelectionBar extends RelativeLayout {

    View rootView;

    /**
     * The row that refreshLayout empties and refills on every rebuild.
     */
    TableRow itemRow;

    /**
     * subjects and itemViews are filled together in addItem and cleared together in setItems, so
     * each view sits at the same index as its subject.
     */
    List<UserSubject> subjects = new ArrayList<>();
    List<View> itemViews = new ArrayList<>();

    Typeface typeface;

    SubjectSelectionListener listener;

    SharedPreferences prefs;

    /*
    * Badge counts keyed by subject id.
    */
    Map<Integer, Integer> badgeCounts = new HashMap<>();

    public SubjectSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView = RelativeLayout.inflate(context, R.layout.subject_selection_bar, this);

        // In the layout editor the font is not loaded, so the typeface stays null.
        if(!isInEditMode())
            this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");

        itemRow = rootView.findViewById(R.id.subjectSelectionBarTableRow);

        this.prefs = getContext().getSharedPreferences(getContext().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        // No items exist yet at this point, so the first layout is the follow-subjects prompt.
        refreshLayout();
    }

    /**
     * Multiplies by the screen density without rounding: at density 3.0, 10dp gives 30.0 px, and
     * callers truncate with an int cast.
     */
    static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds and stores an item view without adding it to the row; refreshLayout does that. The
     * listener is captured here, so items added while it is null never get a click handler.
     */
    public void addItem(final UserSubject subject) {

        // Inflated with no parent; refreshLayout gives it TableRow layout params before adding it.
        final View item_view = RelativeLayout.inflate(getContext(), R.layout.subject_selection_bar_item, null);

        item_view.setTag(subject);

        TextView textView = item_view.findViewById(R.id.textViewSubjectCode);

        if(subject.getSubject() != null && subject.getSubject().getCode() != null)
            textView.setText(subject.getSubject().getCode());

        // Before API 23 the colour comes from the resources method that takes no theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            //noinspection deprecation
            textView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        else
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        textView.setTypeface(typeface);

        if(listener != null) {
            item_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Call the listener.
                    listener.onSubjectSelected(subject);
                }
            });
        }

        itemViews.add(item_view);
        subjects.add(subject);
    }

    public void refreshLayout() {

        // The item views are detached so each can be added again below; this also drops the old
        // dividers and prompt.
        itemRow.removeAllViews();

        // Tapping the prompt calls onFollowSubjectsClicked on the listener, if one is set.
        if(itemViews.isEmpty()) {
            // Let's make a 'get started now' view

            TextView get_textview = new TextView(getContext());
            get_textview.setTextSize(15.0f);
            get_textview.setTypeface(this.typeface);
            get_textview.setText("Follow your subject chats now! >");
            get_textview.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

            get_textview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onFollowSubjectsClicked();
                }
            });

            itemRow.addView(get_textview);

            return;
        }

        // The badge radius shrinks as items get narrower: 1 or 2 items give 8dp, 3 give 7.5dp, 4
        // give 7dp and 5 or more give 6dp, so 4 items at density 2.0 give a 14 px radius.
        final float padding_item_count_radius = 8.0f;
        float radius_byCount_dp = padding_item_count_radius;

        if(itemViews.size() == 3) {
            // reduce by 0.5f

            radius_byCount_dp -= 0.5f;

        } else if(itemViews.size() == 4) {
            // reduce by 1.0f

            radius_byCount_dp -= 1.0f;

        } else if(itemViews.size() >= 5) {
            // reduce by 2.0f

            radius_byCount_dp -= 2.0f;
        }

        int count = 0;
        for (View item_view : itemViews) {

            UserSubject subject = (UserSubject)item_view.getTag();

            BadgeCounterView badge_view = item_view.findViewById(R.id.badgeCounterView);

            badge_view.setRadiusInPx(SubjectSelectionBar.dpToPx(getContext(), radius_byCount_dp));

            // Find the count for this subject

            if(subject.getSubject() == null || badgeCounts.containsKey(subject.getSubject().getId()) && badgeCounts.get(subject.getSubject().getId()) <= 0) {
                // Hide it... It's 0, or there is no subject to count for

                badge_view.setVisibility(View.GONE);
            } else if(!badgeCounts.containsKey(subject.getSubject().getId())) {
                badge_view.setVisibility(View.GONE);
            } else {
                // Only a positive count stored for this subject shows the badge. A missing subject
                // or entry, or a count of 0 or less, hides it.
                badge_view.setVisibility(View.VISIBLE);

                int curr_count = badgeCounts.get(subject.getSubject().getId());

                badge_view.setBadgeCount(curr_count);
            }

            ConstraintSet set = new ConstraintSet();

            ConstraintLayout main_layout = (ConstraintLayout) badge_view.getParent();

            set.clone(main_layout);
            Timber.tag("Subject").i("Setting badge radius: " + radius_byCount_dp);
            set.applyTo(main_layout);

            // Weight 1 on every item splits the row's spare width evenly among the items.
            TableRow.LayoutParams params = new TableRow.LayoutParams();
            params.weight = 1.0f;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // With one or two items the code text wraps its content instead of filling the item.
            if(itemViews.size() <= 2) {

                // Let the subject code wrap its content.

                TextView subjectView = item_view.findViewById(R.id.textViewSubjectCode);

                ViewGroup.LayoutParams subjectParams = subjectView.getLayoutParams();
                subjectParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                subjectView.setLayoutParams(subjectParams);
            }

            // Only the first item gets a 10dp left inset and only the last a 10dp right inset; a
            // single item is both first and last, so it gets both.
            if(count == 0)
                item_view.setPadding((int)dpToPx(getContext(), 10.0f), item_view.getPaddingTop(), item_view.getPaddingRight(), item_view.getPaddingBottom());

            if(count == itemViews.size() - 1) {
                item_view.setPadding(item_view.getPaddingLeft(), item_view.getPaddingTop(), (int)dpToPx(getContext(), 10.0f), item_view.getPaddingBottom());
            }

            item_view.setLayoutParams(params);

            itemRow.addView(item_view);

            // A divider is added after every item but the last, so n items get n - 1 dividers,
            // inflated anew on each rebuild.
            if(count != itemViews.size() - 1) {

                View view = LayoutInflater.from(getContext()).inflate(R.layout.subject_selection_vertical_divider, itemRow, false);
                itemRow.addView(view);
            }

            count++;
        }

    }

    /**
     * Overwrites any earlier count for the subject and rebuilds the whole row, so each badge
     * change re-adds every item view.
     */
    public void setBadgeCount(int subject_id, int unreadCount) {

        badgeCounts.put(subject_id, unreadCount);

        refreshLayout();
    }

    /**
     * Drops the old views and subjects before adding, so calling it twice does not duplicate
     * items; an empty list leads to the prompt.
     */
    public void setItems(List<UserSubject> items) {
        subjects.clear();
        itemViews.clear();
        for(UserSubject item : items) {
            addItem(item);
        }

        refreshLayout();
    }

    /**
     * Items already added keep their old click handlers; the follow prompt reads the field at tap
     * time, so it sees a listener set later.
     */
    public void setListener(SubjectSelectionListener listener) {
        this.listener = listener;
    }
}
