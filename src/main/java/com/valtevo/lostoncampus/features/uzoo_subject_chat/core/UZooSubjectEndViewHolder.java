/*
 * Holds the end-of-list row, which has no data to bind.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import android.view.View;

import com.valtevo.lostoncampus.common.BaseViewHolder;

public class UZooSubjectEndViewHolder extends BaseViewHolder {
    public UZooSubjectEndViewHolder(View view) {
        super(view);
    }
}
