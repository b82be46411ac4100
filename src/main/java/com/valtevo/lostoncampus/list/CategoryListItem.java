/*
 * List entry that wraps a Category and always answers true to isCategory, which sets it apart from
 * PoiListItem.
 */
package com.valtevo.lostoncampus.list;

import com.valtevo.lostoncampus.Database.Models.Category;

public class CategoryListItem implements ListItem {

    private Category category;

    public CategoryListItem(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public boolean isCategory() {
        return true;
    }
}
