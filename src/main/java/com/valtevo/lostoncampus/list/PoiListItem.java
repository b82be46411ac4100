/*
 * List entry that wraps a POI and always answers false to isCategory, the opposite of
 * CategoryListItem.
 */
package com.valtevo.lostoncampus.list;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;

public class PoiListItem implements ListItem {

    private POI poi;

    public PoiListItem(POI poi) {
        this.poi = poi;
    }

    public POI getPoi() {
        return poi;
    }

    @Override
    public boolean isCategory() {
        return false;
    }
}
