package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevo.lostoncampus.logging.AppLogger;

/**
 * Marks a spinner green and tags it "Enabled" once a real entry is chosen. It turns orange and is
 * tagged "Disabled" when the selection is lost. The tag records this state.
 */
public class SpinnerStyleListener implements android.widget.AdapterView.OnItemSelectedListener {
    private Spinner spinner;
    private Context context;
    private Refreshable listener;
    private Typeface mediumTypeface;

    public SpinnerStyleListener(Spinner currentSpinner, Context ctx, Refreshable listener){
        //We initialise our variables
        spinner = currentSpinner;
        context = ctx;

        //Setups up the typeface
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");

        //We setup our listener
        this.listener = listener;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

        //The title entry counts as no selection
        if(position == 0) {
            onNothingSelected(parent);
            if(listener != null)
                listener.reload();
        }

        //We ensure that the entry isn't the title of the spinner or null
        if(position == 0 || view == null)
            return;

        //We cast it back to a TextView
        TextView spinnerEntry = (TextView) view;

        //We setup the font
        spinnerEntry.setTypeface(mediumTypeface);

        //We change the entry color to green
        spinnerEntry.setTextColor(context.getResources().getColor(R.color.colorButtonGreen));

        //We change the background of the spinner to green
        spinner.setBackground(context.getResources().getDrawable(R.drawable.input_field_background_green));

        //We set the view to enabled
        spinner.setTag("Enabled");

        //LOGGING
        AppLogger.log("LOC-INTRO", "Tag set to: " + spinner.getTag().toString());

        //We reload our related widgets
        if(listener != null)
            listener.reload();
    }

    /**
     * Unlike onItemSelected, this does not trigger a reload.
     */
    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
        //We change the spinners background to orange
        spinner.setBackground(context.getResources().getDrawable(R.drawable.input_field_background_orange));

        //We set the view to disabled
        spinner.setTag("Disabled");
    }
};
