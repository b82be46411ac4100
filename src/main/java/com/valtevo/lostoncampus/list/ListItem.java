/*
 * Common list entry type whose isCategory separates category entries from POI entries.
 */
package com.valtevo.lostoncampus.list;

public interface ListItem {

    boolean isCategory();
}
