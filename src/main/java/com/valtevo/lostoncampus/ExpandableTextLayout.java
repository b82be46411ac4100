package com.valtevo.lostoncampus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextLayout extends LinearLayout implements View.OnClickListener {

    private AdvancedTextView collapsedView;

    private boolean expanded;

    private View.OnClickListener expandClickListener;

    public ExpandableTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        collapsedView = null;
        expanded = false;
    }

    public void hideExpandView(){
        getChildAt(1).setVisibility(View.GONE);
    }

    public void setCollapsibleText(TextView expandView, AdvancedTextView collapsedView) {

        expandView.setClickable(true);
        expandView.setOnClickListener(this);

        if(getChildAt(1)==null) {
            addView(expandView);
        }
        else {
            // Copy the look of the given view onto the existing expand view
            TextView internalExpandView = getExpandView();

            internalExpandView.setText(expandView.getText());
            internalExpandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, expandView.getTextSize());
            internalExpandView.setTextColor(expandView.getCurrentTextColor());

            ViewGroup.MarginLayoutParams oldParams = (ViewGroup.MarginLayoutParams) expandView.getLayoutParams();
            ViewGroup.MarginLayoutParams newParams = (ViewGroup.MarginLayoutParams) internalExpandView.getLayoutParams();
            newParams.leftMargin = oldParams.leftMargin;
            newParams.rightMargin = oldParams.rightMargin;
            newParams.topMargin = oldParams.topMargin;
            newParams.bottomMargin = oldParams.bottomMargin;

            internalExpandView.setGravity(expandView.getGravity());
            internalExpandView.setEllipsize(expandView.getEllipsize());

            internalExpandView.setVisibility(View.VISIBLE);
            internalExpandView.requestLayout();
        }

        this.collapsedView = collapsedView;
    }

    public TextView getExpandView() {
        return (TextView) getChildAt(1);
    }

    @Override
    public void onClick(View v) {
        if(!expanded) {
            collapsedView.setMaxLines(Integer.MAX_VALUE);
            collapsedView.requestLayout();

            expanded = true;
            getExpandView().setVisibility(View.GONE);
            if(expandClickListener!=null) {
                expandClickListener.onClick(v);
            }
        }
    }

    public void setExpandTextOnClickListener(OnClickListener listener) {
        expandClickListener = listener;
    }

}
