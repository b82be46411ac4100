/*
 * A RelativeLayout that shows a place's opening hours for each weekday and a status line saying
 * how long until it opens or closes. bindHours writes each day's range through formatTime, or
 * "N/A" when either time is null, then calls computeStatusText for today. It colours the status
 * with textColor, which computeStatusText sets as a side effect, so the call must come before the
 * read. setOpening is a separate path that writes a simpler status straight into closeInView and
 * leaves its colour alone. Hours arrive from poiHours as 24-hour "HH:mm" strings, with null or
 * "N/A" meaning closed that day.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiHours;
import com.valtevo.lostoncampus.icons.DotIndicator;
import timber.log.Timber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlaceInformationHours extends RelativeLayout {
    /**
     * Colour of the last status from computeStatusText; starts orange and is read by bindHours
     * right after each call.
     */
    int textColor = DotIndicator.orange;
    Context context;
    private View view;

    Typeface boldFont;
    Typeface labelFont;
    Typeface timeFont;

    TextView mondayLabel;
    TextView tuesdayLabel;
    TextView wednesdayLabel;
    TextView thursdayLabel;
    TextView fridayLabel;
    TextView saturdayLabel;
    TextView sundayLabel;

    TextView mondayTime;
    TextView tuesdayTime;
    TextView wednesdayTime;
    TextView thursdayTime;
    TextView fridayTime;
    TextView saturdayTime;
    TextView sundayTime;

    TextView closeInView;

    public PlaceInformationHours(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = inflate(context, R.layout.place_information_hours, this);
        this.context = context;

        // Get typefaces for sections
        labelFont = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
        // Labels and times load the same light font file as separate Typeface objects; the black
        // weight is used only for the status line.
        timeFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Light.ttf");
        boldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Black.ttf");

        // Get all text fields for manipulation
        // Labels
        mondayLabel = (TextView) view.findViewById(R.id.textViewMondayLabel);
        tuesdayLabel = (TextView) view.findViewById(R.id.textViewTuesdayLabel);
        wednesdayLabel = (TextView) view.findViewById(R.id.textViewWednesdayLabel);
        thursdayLabel = (TextView) view.findViewById(R.id.textViewThursdayLabel);
        fridayLabel = (TextView) view.findViewById(R.id.textViewFridayLabel);
        saturdayLabel = (TextView) view.findViewById(R.id.textViewSaturdayLabel);
        sundayLabel = (TextView) view.findViewById(R.id.textViewSundayLabel);

        // Set the label fields to light
        mondayLabel.setTypeface(labelFont);
        tuesdayLabel.setTypeface(labelFont);
        wednesdayLabel.setTypeface(labelFont);
        thursdayLabel.setTypeface(labelFont);
        fridayLabel.setTypeface(labelFont);
        saturdayLabel.setTypeface(labelFont);
        sundayLabel.setTypeface(labelFont);

        // Times
        mondayTime = (TextView) view.findViewById(R.id.textViewMondayTime);
        tuesdayTime = (TextView) view.findViewById(R.id.textViewTuesdayTime);
        wednesdayTime = (TextView) view.findViewById(R.id.textViewWednesdayTime);
        thursdayTime = (TextView) view.findViewById(R.id.textViewThursdayTime);
        fridayTime = (TextView) view.findViewById(R.id.textViewFridayTime);
        saturdayTime = (TextView) view.findViewById(R.id.textViewSaturdayTime);
        sundayTime = (TextView) view.findViewById(R.id.textViewSundayTime);

        // Set the time fields to light
        mondayTime.setTypeface(timeFont);
        tuesdayTime.setTypeface(timeFont);
        wednesdayTime.setTypeface(timeFont);
        thursdayTime.setTypeface(timeFont);
        fridayTime.setTypeface(timeFont);
        saturdayTime.setTypeface(timeFont);
        sundayTime.setTypeface(timeFont);

        // The constructor only sets this view's font; its text and colour come from bindHours or
        // setOpening.
        closeInView = (TextView) view.findViewById(R.id.textViewCloseIn);
        closeInView.setTypeface(boldFont);
    }

    /**
     * Turns 24-hour "H:mm" into 12-hour "h:mm a". With an English locale, "13:05" becomes "1:05
     * PM" and "12:00" becomes "12:00 PM". If parsing fails, the input is returned unchanged.
     */
    public String formatTime(String time) {
        String reformattedStr = time;
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat("H:mm");
            SimpleDateFormat myFormat = new SimpleDateFormat("h:mm a");

            reformattedStr = myFormat.format(fromUser.parse(time));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return reformattedStr;
    }

    /**
     * Returns today's status text and stores its colour in textColor; ph must be non-null. Red
     * marks not open today, now closed, opening later, or closing within an hour; orange marks 61
     * to 120 minutes left and dark green more than 120.
     */
    public String computeStatusText(poiHours ph){

        //Get Current Time of the device
        Calendar _currentTime = Calendar.getInstance();

        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so every value matches a case and the
        // default is only a fallback.
        int currentDay = _currentTime.get(Calendar.DAY_OF_WEEK);

        String openingTime = "";
        String closingTime = "";
        String statusText = "";
        int color = DotIndicator.orange;

        // Select the open and close times for the current day of the week.
        switch (currentDay) {
            case Calendar.MONDAY:
                openingTime = ph.getMondayOpen();
                closingTime = ph.getMondayClose();
                break;
            case Calendar.TUESDAY:
                openingTime = ph.getTuesdayOpen();
                closingTime = ph.getTuesdayClose();
                break;
            case Calendar.WEDNESDAY:
                openingTime = ph.getWednesdayOpen();
                closingTime = ph.getWednesdayClose();
                break;
            case Calendar.THURSDAY:
                openingTime = ph.getThursdayOpen();
                closingTime = ph.getThursdayClose();
                break;
            case Calendar.FRIDAY:
                openingTime = ph.getFridayOpen();
                closingTime = ph.getFridayClose();
                break;
            case Calendar.SATURDAY:
                openingTime = ph.getSaturdayOpen();
                closingTime = ph.getSaturdayClose();
                break;
            case Calendar.SUNDAY:
                openingTime = ph.getSundayOpen();
                closingTime = ph.getSundayClose();
                break;
            default:
                openingTime = "N/A";
                closingTime = "N/A";
        }


        // Check we aren't getting Null times. We should not. But just in case..
        if (openingTime == null) {
            openingTime = "N/A";
        }
        if (closingTime == null) {
            closingTime = "N/A";
        }

        // With either time missing no span can be built, so the day reads as closed in red without
        // any parsing.
        if (openingTime.equals("N/A") || closingTime.equals("N/A")) {
            color = DotIndicator.accentRed;
            statusText = "Not open today";
            textColor = color;
            return statusText;
        }

        try {
            // Parsing "HH:mm" yields a Date on 1 January 1970 at that hour and minute in the
            // default time zone.
            SimpleDateFormat inputTime = new SimpleDateFormat("HH:mm");

            //Parse the opening and closing times
            Date openDate = inputTime.parse(openingTime);
            Date closeDate = inputTime.parse(closingTime);

            Timber.d("LOC-TIME", "Open Raw: " + openingTime);
            Timber.d("LOC-TIME", "Close Raw: " + closingTime);


            Calendar open = Calendar.getInstance();
            open.setTime(openDate);
            // set(year, month, date) replaces only the date fields and keeps the parsed hour and
            // minute, moving the time onto today so it can be compared with now; seconds and
            // milliseconds stay zero.
            open.set(_currentTime.get(Calendar.YEAR), _currentTime.get(Calendar.MONTH), _currentTime.get(Calendar.DATE));

            Calendar close = Calendar.getInstance();
            close.setTime(closeDate);
            close.set(_currentTime.get(Calendar.YEAR), _currentTime.get(Calendar.MONTH), _currentTime.get(Calendar.DATE));

            String logCurrent = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a").format(_currentTime.getTime()).toString();

            String logOpen = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a").format(open.getTime()).toString();
            String logClose = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a").format(close.getTime()).toString();

            Timber.d("LOC-TIME", "Current: " + logCurrent);
            Timber.d("LOC-TIME", "Open: " + logOpen);
            Timber.d("LOC-TIME", "Close: " + logClose);


            // A close at or before the open is taken as closing after midnight. For hours
            // 18:00–02:00, close becomes tomorrow at 02:00, or, before 02:00, open becomes
            // yesterday at 18:00. Equal times give a 24-hour span.
            if(open.getTime().getTime() >= close.getTime().getTime()){
                // Comparing now with today's closing time decides which side of midnight now falls
                // on.
                if (_currentTime.before(close)) {
                    // Still in the hours that began yesterday evening
                    open.add(Calendar.DATE, -1);
                } else {
                    // Closing time after midnight: move it to the next day
                    close.add(Calendar.DATE, 1);
                }
            }

            // At 01:00 with hours 18:00–02:00, this takes the "Closes in" branch.
            if (_currentTime.getTime().after(open.getTime())) {

                // Milliseconds from now until close; this is negative once closing time has
                // passed.
                long diff = close.getTime().getTime() - _currentTime.getTime().getTime();
                long seconds = diff / 1000l;

                Timber.d("LOC-TIME", "Seconds: " + seconds);

                // At 18:00 with hours 09:00–17:00, now is after open but about 3600 s past close,
                // so the day reads "Now Closed".
                if(seconds < 0){
                    statusText = "Now " + "Closed";
                    color = DotIndicator.accentRed;
                    textColor = color;
                    return statusText;
                }

                // Integer division drops the partial minute and the +1 counts it back, so 59 s
                // gives 1 minute and 150 s gives 3; an exact 120 s also gives 3.
                long minutes = (seconds / 60l) +1;

                Timber.d("LOC-TIME", "Minutes A: " + minutes);

                if(minutes == 1){
                    statusText = "Closes in " + minutes + " minute!";
                } else {
                    statusText = "Closes in " + minutes + " minutes!";
                }

                // Red for the last hour; the branches below recolour longer waits.
                color = DotIndicator.accentRed;

                // With 95 minutes left, hours is 1 and minutes 35, giving "Closes in 1 hour, 35
                // minutes" in orange; exactly 120 gives "Closes in 2 hours, 0 minutes".
                if(minutes > 60 && minutes <= 120){
                    long hours = minutes / 60l;

                    minutes = minutes - (60l * hours);

                    Timber.d("LOC-TIME", "Minutes B: " + minutes);
                    Timber.d("LOC-TIME", "Hours B: " + hours);

                    String text = "Closes in ";

                    if(hours ==1 && minutes == 1){
                        text += hours + " hour, " + minutes + " minute";
                    } else if (hours == 1) {
                        text += hours + " hour, " + minutes + " minutes";
                    }else if (minutes == 1) {
                        text += hours + " hours, " + minutes + " minute";
                    }else {
                        text += hours + " hours, " + minutes + " minutes";
                    }

                    statusText = "" + text;
                    color = DotIndicator.orange;
                }
                else if(minutes > 120){
                    // hours is at least 2 here; 185 minutes gives "Closes in 3 hours, 5 minutes"
                    // in dark green.
                    long hours = minutes / 60l;
                    minutes = minutes - (60l * hours);

                    Timber.d("LOC-TIME", "Minutes C: " + minutes);
                    Timber.d("LOC-TIME", "Hours C: " + hours);


                    String text = "Closes in ";

                    if(hours ==1 && minutes == 1){
                        text += hours + " hour, " + minutes + " minute";
                    } else if (hours == 1) {
                        text += hours + " hour, " + minutes + " minutes";
                    }else if (minutes == 1) {
                        text += hours + " hours, " + minutes + " minute";
                    }else {
                        text += hours + " hours, " + minutes + " minutes";
                    }

                    statusText = "" + text;
                    color = DotIndicator.greenDark;
                }

            } else {
                // Before opening time

                long diff = open.getTime().getTime() - _currentTime.getTime().getTime();
                // now is not after open on this path, so diff is zero or positive.
                long seconds = diff / 1000l;

                // Same rounding as the closing branch: at 07:30 with opening at 09:00, 5400 s
                // gives 91 minutes.
                long minutes = (seconds / 60l) +1;

                Timber.d("LOC-TIME", "Minutes D: " + minutes);

                if(minutes == 1){
                    statusText = "Opens in " + minutes + " minute";
                } else {
                    statusText = "Opens in " + minutes + " minutes";
                }

                color = DotIndicator.accentRed;

                // A zero remainder stays, so 120 minutes reads "2 hours, 0 minutes".
                if(minutes > 60){
                    // 91 minutes splits into 1 hour and 31 minutes, giving "Opens in 1 hour, 31
                    // minutes"; the colour stays red however long the wait.
                    long hours = minutes / 60l;

                    minutes = minutes - (60l * hours);

                    Timber.d("LOC-TIME", "Minutes E: " + minutes);
                    Timber.d("LOC-TIME", "Hours E: " + hours);


                    String text = "Opens in ";

                    if(hours ==1 && minutes == 1){
                        text += hours + " hour, " + minutes + " minute";
                    } else if (hours == 1) {
                        text += hours + " hour, " + minutes + " minutes";
                    }else if (minutes == 1) {
                        text += hours + " hours, " + minutes + " minute";
                    }else {
                        text += hours + " hours, " + minutes + " minutes";
                    }

                    statusText = "" + text;
                }


            }


        } catch (ParseException e) {

            // On a malformed time the status stays empty and textColor below is reset to the
            // default orange.
            e.printStackTrace();

        }
        // Paths that reach here, the catch included, write the chosen colour before returning; the
        // early returns above write theirs first.
        textColor = color;
        return statusText;
    }

    /**
     * hours must be non-null. A day shows "N/A" unless both its times are present; a present but
     * unparsable time is shown as given, since formatTime returns its input on failure.
     */
    public void bindHours(poiHours hours) {
        // Populate with the correct hours for each day
        // Monday
        if (hours.getMondayOpen() == null || hours.getMondayClose() == null) {
            // Null closed today
            mondayTime.setText("N/A");
        } else {
            // Formatted hours
            mondayTime.setText(formatTime(hours.getMondayOpen()) + " - " + formatTime(hours.getMondayClose()));
        }

        // Tuesday
        if (hours.getTuesdayOpen() == null || hours.getTuesdayClose() == null) {
            tuesdayTime.setText("N/A");
        } else {
            tuesdayTime.setText(formatTime(hours.getTuesdayOpen()) + " - " + formatTime(hours.getTuesdayClose()));
        }

        // Wednesday
        if (hours.getWednesdayOpen() == null || hours.getWednesdayClose() == null) {
            wednesdayTime.setText("N/A");
        } else {
            wednesdayTime.setText(formatTime(hours.getWednesdayOpen()) + " - " + formatTime(hours.getWednesdayClose()));
        }

        // Thursday
        if (hours.getThursdayOpen() == null || hours.getThursdayClose() == null) {
            thursdayTime.setText("N/A");
        } else {
            thursdayTime.setText(formatTime(hours.getThursdayOpen()) + " - " + formatTime(hours.getThursdayClose()));
        }

        // Friday
        if (hours.getFridayOpen() == null || hours.getFridayClose() == null) {
            fridayTime.setText("N/A");
        } else {
            fridayTime.setText(formatTime(hours.getFridayOpen()) + " - " + formatTime(hours.getFridayClose()));
        }

        // Saturday
        if (hours.getSaturdayOpen() == null || hours.getSaturdayClose() == null) {
            saturdayTime.setText("N/A");
        } else {
            saturdayTime.setText(formatTime(hours.getSaturdayOpen()) + " - " + formatTime(hours.getSaturdayClose()));
        }

        // Sunday
        if (hours.getSundayOpen() == null || hours.getSundayClose() == null) {
            sundayTime.setText("N/A");
        } else {
            sundayTime.setText(formatTime(hours.getSundayOpen()) + " - " + formatTime(hours.getSundayClose()));
        }

        // Must run before the colour is read, because textColor changes only inside this call.
        String statusText = computeStatusText(hours);
        
        closeInView.setText(statusText);
        closeInView.setTextColor(textColor);
    }
    
    /**
     * Writes its own status text to closeInView. Its placeholder is "NA", not "N/A". A close at or
     * before the open is taken as closing after midnight.
     */
    public void setOpening(poiHours hours) {
        //Get Current Day and Time
        Calendar now = Calendar.getInstance();

        // Get the day of the week (Monday=2, Tuesday=3, etc.)
        int currentDay = now.get(Calendar.DAY_OF_WEEK);

        // Find the correct dates for today
        String open = "NA";
        String close = "NA";

        // Get the date for the opening
        switch (currentDay) {
            case Calendar.MONDAY:
                open = hours.getMondayOpen();
                close = hours.getMondayClose();
                break;
            case Calendar.TUESDAY:
                open = hours.getTuesdayOpen();
                close = hours.getTuesdayClose();
                break;
            case Calendar.WEDNESDAY:
                open = hours.getWednesdayOpen();
                close = hours.getWednesdayClose();
                break;
            case Calendar.THURSDAY:
                open = hours.getThursdayOpen();
                close = hours.getThursdayClose();
                break;
            case Calendar.FRIDAY:
                open = hours.getFridayOpen();
                close = hours.getFridayClose();
                break;
            case Calendar.SATURDAY:
                open = hours.getSaturdayOpen();
                close = hours.getSaturdayClose();
                break;
            case Calendar.SUNDAY:
                open = hours.getSundayOpen();
                close = hours.getSundayClose();
                break;
            default:
                open = "NA";
                close = "NA";
        }

        // A null time returns at once; the "NA" branch needs no return because nothing follows the
        // if chain.
        if (open == null || close == null) {
            closeInView.setText("Today: Closed");
            return;
        } else if (open.equals("NA") || close.equals("NA")) {
            closeInView.setText("Today: Closed");
        } else {
            try {
                // Configure the formatter to use 24 hour time
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                //Parse the opening and closing times
                Date o = simpleDateFormat.parse(open);
                Date c = simpleDateFormat.parse(close);

                // Same move onto today as in computeStatusText: the parsed hour and minute are
                // kept and the date is replaced with today's.
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(o);
                startTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

                Calendar finishTime = Calendar.getInstance();
                finishTime.setTime(c);
                finishTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

                // Closing time after midnight: move it to the next day
                if (!finishTime.after(startTime)) {
                    // Only the close is moved; open is never shifted back a day, so at 01:00 with
                    // hours 18:00–02:00 the start is tonight's 18:00 and the status reads
                    // "Closed".
                    finishTime.add(Calendar.DATE, 1);
                }

                // Check if it's after the start time
                Date currentTime = now.getTime();
                Timber.d("LOC-HOURS", "Open: " + finishTime.getTime().toString() + " Close: " + startTime.getTime().toString() + "Current: " + now.getTime().toString());
                // Counts as open only strictly between open and close. At the exact opening
                // instant or after close, it shows "Closed".
                if (currentTime.after(startTime.getTime()) && currentTime.before(finishTime.getTime())) {
                    // After start, before end late enough to be after opening time.

                    // Get the amount of time left and display it.
                    long duration = finishTime.getTime().getTime() - now.getTime().getTime();

                    // duration is positive on this path, so each conversion truncates toward zero;
                    // hrs is the whole hours left.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                    long hrs = TimeUnit.MILLISECONDS.toHours(duration);

                    // d - temp leaves the fraction of an hour, and multiplying by 60 turns it back
                    // into the minutes beyond hrs: 90 minutes gives d = 1.5, temp = 1 and newMins
                    // = 30, shown as "Open, closes in: 1 Hours 30 Minutes".
                    double d = (double) minutes / 60;
                    int temp = (int) d;

                    double decimalMin = d - temp;
                    long newMins = (long) (decimalMin * 60);
                    Timber.d("LOC-HOURS", "Duration: " + duration + " Hours: " + hrs + " Mins: " + minutes + " Secs: " + seconds);

                    closeInView.setText("Open, closes in: " + hrs + " Hours " + newMins + " Minutes");

                } else {
                    // Reached before opening, at the opening instant, or at or after closing;
                    // closeInView keeps whatever text colour it had.
                    closeInView.setText("Closed");
                }

            } catch (ParseException e) {

                e.printStackTrace();

            }
        }
    }
}
