/*
 * A plain TextView subclass that adds only the (Context, AttributeSet) constructor, which layout
 * inflation uses to build it from XML attributes.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The collapsible text of an ExpandableTextLayout, a TextView whose max lines it lifts.
 */
public class AdvancedTextView extends TextView {

    public AdvancedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
