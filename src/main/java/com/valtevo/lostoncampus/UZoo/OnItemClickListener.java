/*
 * Callback that reports a clicked list row by its adapter position.
 */
package com.valtevo.lostoncampus.UZoo;

public interface OnItemClickListener {

    void onItemClick(int position);
}
