package com.valtevo.lostoncampus;

/**
 * The styleable arrays the custom views read (declared in res/values/attrs.xml).
 */
public final class StyleableIds {

    public static final int[] badgeCounterAttrs = R.styleable.BadgeCounterView;

    public static final int[] uzooAvatarAttrs = R.styleable.UZooAvatarView;

    public static final int[] paginationAttrs = R.styleable.PaginationView;

    private StyleableIds() {
    }
}
