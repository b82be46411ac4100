/*
 * Lists the intro screens in display order, each with a title string and a layout to inflate. The
 * pager adapter maps pager position to ordinal.
 */
package com.valtevo.lostoncampus.UZoo;

import com.valtevo.lostoncampus.R;

public enum IntroPage {
    /**
     * Reordering these constants reorders the pages. All three share one title string.
     */
    TITLE(R.string.uzoo_intro_dialog_page_title, R.layout.uzoo_intro_dialog_title),
    CHAT(R.string.uzoo_intro_dialog_page_title, R.layout.uzoo_intro_dialog_chat),
    FINAL(R.string.uzoo_intro_dialog_page_title, R.layout.uzoo_intro_dialog_final);

    private int titleRes;
    private int layoutRes;

    IntroPage(int titleRes, int layoutRes) {
        this.titleRes = titleRes;
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
