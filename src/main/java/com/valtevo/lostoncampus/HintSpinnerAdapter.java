package com.valtevo.lostoncampus;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.valtevo.lostoncampus.logging.AppLogger;

/**
 * A {@link SpinnerAdapter} which wraps another {@link SpinnerAdapter} to
 * display a hint value in the {@link Spinner} when no item is selected. The
 * hint can be any layout, with or without data binding.
 */
public class HintSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * The layout used when the {@link Spinner} is inactive, and shows the hint.
     */
    protected int hintLayoutRes;

    /**
     * The layout used for a hidden hint item within the drop down dialog/popup
     * of the {@link Spinner}. Can be -1 to force a hidden view object.
     */
    protected int dropDownHintLayoutRes;

    /**
     * The inner adapter.
     */
    protected SpinnerAdapter wrappedAdapter;
    protected Context context;

    protected LayoutInflater layoutInflater;

    Typeface hintTypeface;

    private String hintText = "Select One";

    /**
     * Creates a new HintSpinnerAdapter wrapped around the supplied
     * SpinnerAdapter.
     *
     * @param wrapped The {@link SpinnerAdapter} to wrap.
     * @param context the context used to inflate the layouts.
     */
    public HintSpinnerAdapter(SpinnerAdapter wrapped, @LayoutRes int hintViewLayoutResource,
                              @LayoutRes int dropDownHintLayoutResource, Context context, String hintTextInput) {
        wrappedAdapter = wrapped;
        this.context = context;
        hintLayoutRes = hintViewLayoutResource;
        hintText  = hintTextInput;
        dropDownHintLayoutRes = dropDownHintLayoutResource;
        layoutInflater = LayoutInflater.from(context);
        // The font asset is loaded once per adapter, not once per row. The file must exist in
        // assets, or construction fails.
        hintTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Position 0 is always the hint and is never enabled, so not every item is enabled.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        // The hint row cannot be picked from the drop-down, so the Spinner only changes selection
        // to a real item.
        return (position != 0);
    }

    /**
     * Inflated fresh on each call, with no view reuse.
     */
    protected View createDropDownHintView(ViewGroup viewGroup) {
        return layoutInflater.inflate(dropDownHintLayoutRes, viewGroup, false);
    }

    /**
     * The hint layout must contain R.id.textSpinnerHint, because both text and typeface are set on
     * it without a null check.
     */
    protected View createHintView(ViewGroup viewGroup) {
        View hintView = layoutInflater.inflate(hintLayoutRes, viewGroup, false);

        ((TextView)hintView.findViewById(R.id.textSpinnerHint)).setText(hintText);
        ((TextView)hintView.findViewById(R.id.textSpinnerHint)).setTypeface(hintTypeface);

        return hintView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        int count = wrappedAdapter.getCount();
        // An empty wrapped adapter gives 0, so no hint row appears. Otherwise one slot is added at
        // position 0. For example, 3 wrapped items give 4 rows, and position 1 maps to wrapped
        // position 0.
        return count == 0 ? 0 : count + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup viewGroup) {
        if (position == 0) {
            // A dropDownHintLayoutRes of -1 yields a bare View, so the hint takes no visible space
            // in the drop-down.
            return dropDownHintLayoutRes == -1 ? new View(context) :
                    createDropDownHintView(viewGroup);
        }

        View view = wrappedAdapter.getDropDownView(position - 1, null, viewGroup);
        TextView textView = (TextView)view.findViewById(R.id.textSpinnerDropdown);
        if (textView != null) {
            textView.setTypeface(hintTypeface);
        }
        else
        {
            AppLogger.log("LOC-USERINFO", "ID was null");
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // The hint row has no backing item.
        return position == 0 ? null : wrappedAdapter.getItem(position - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Position 0 (the hint) reports id -1. Every other position uses the wrapped id at
        // position - 1.
        return position >= 1 ? wrappedAdapter.getItemId(position - 1)
                : position - 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(int position, View convertView,
                              ViewGroup viewGroup) {

        // The hint view is rebuilt on every call. convertView is ignored here and for wrapped
        // rows.
        if (position == 0) {
            return createHintView(viewGroup);
        }

        View view = wrappedAdapter.getView(position - 1, null, viewGroup);
        TextView textView = (TextView)view.findViewById(R.id.textSpinnerDropdown);

        if (textView != null) {
            textView.setTypeface(hintTypeface);
        }
        else
        {
            AppLogger.log("LOC-USERINFO", "ID was null");
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Delegates to the wrapped adapter, so this agrees with getCount(), which is 0 exactly
        // when the wrapped adapter is empty.
        return wrappedAdapter.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its data changes reach the Spinner,
        // which then re-reads getCount() including the hint slot.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }
}
