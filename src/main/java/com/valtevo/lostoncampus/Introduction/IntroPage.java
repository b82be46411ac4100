/*
 * Contract each intro page implements so the host can query and drive it.
 */
package com.valtevo.lostoncampus.Introduction;

public interface IntroPage {

    public void attemptForward();

    public boolean isSelectionMade();

    public String getTitle();

    public void onPageVisible();

    public void proceed();

    public boolean isNextEnabled();
}
