/*
 * Enumerates the three top-level app menu entries, carrying no data.
 */
package com.valtevo.lostoncampus;

public enum AppMenuItem {
    LOST_ON_CAMPUS,
    STUDENT_VIP,
    MORE
}
