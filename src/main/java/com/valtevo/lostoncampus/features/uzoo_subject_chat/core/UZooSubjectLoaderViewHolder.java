/*
 * Holds the row shown while more comments load, which has no data to bind.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.view.View;

import com.valtevo.lostoncampus.common.BaseViewHolder;

public class UZooSubjectLoaderViewHolder extends BaseViewHolder {
    public UZooSubjectLoaderViewHolder(View view) {
        super(view);
    }
}
