/*
 * Connects FollowSubjectsFragment's annotated view fields to views in its inflated layout and
 * clears them again. The constructor looks up every view by id when ButterKnife.bind runs in
 * onCreateView. unbind sets all eight fields back to null.
 */
package com.valtevo.lostoncampus.features.follow_subjects;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevo.lostoncampus.R;

public class FollowSubjectsFragment_ViewBinding implements Unbinder {
    private FollowSubjectsFragment target;

    /**
     * Each lookup fails with an exception if the id is missing from source or the view has a
     * different type, naming the field in the message. A layout without any of these ids therefore
     * cannot be bound.
     */
    public FollowSubjectsFragment_ViewBinding(FollowSubjectsFragment target, View source) {
        this.target = target;

        target.chipList = Utils.findRequiredViewAsType(source, R.id.recyclerViewSubjectChips, "field 'chipList'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
        target.settingsIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_settings_img, "field 'settingsIcon'", ImageView.class);

        target.searchBox = Utils.findRequiredViewAsType(source, R.id.editTextFollowSubjectsSearch, "field 'searchBox'", EditText.class);
        target.searchBoxClear = Utils.findRequiredViewAsType(source, R.id.imageViewFollowSubjectsSearchClear, "field 'searchBoxClear'", ImageView.class);
        target.subjectList = Utils.findRequiredViewAsType(source, R.id.recyclerViewSubjectList, "field 'subjectList'", RecyclerView.class);
        target.hintLayout = Utils.findRequiredViewAsType(source, R.id.linearHintLayout, "field 'hintLayout'", LinearLayout.class);
    }

    /**
     * Can run only once. A second call throws because target has already been set to null, and
     * after the first call the fragment's view fields are null.
     */
    @Override
    public void unbind() {
        FollowSubjectsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chipList = null;
        target.toolbar = null;
        target.title = null;
        target.settingsIcon = null;
        target.searchBox = null;
        target.searchBoxClear = null;
        target.subjectList = null;
        target.hintLayout = null;
    }
}
