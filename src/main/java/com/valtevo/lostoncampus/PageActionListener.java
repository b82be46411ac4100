/*
 * Declares four no-argument callbacks named for share, home, refresh and back actions.
 */
package com.valtevo.lostoncampus;

public interface PageActionListener {
    void onShare();
    void onHome();
    void onRefresh();
    void onBack();
}
