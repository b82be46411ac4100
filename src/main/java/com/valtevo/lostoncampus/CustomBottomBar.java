package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.lostoncampus.icons.DotIndicator;
import com.valtevo.lostoncampus.logging.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * This class represents a custom Bottom Bar for the LostOnCampus App. It extends the RelativeLayout object.
 * It has three "tabs," each of which are relative layouts and the TextViews representing the tab titles.
 * When a tab is selected or chosen, it is highlighted.
 *
 */
public class CustomBottomBar extends RelativeLayout {

    // Tabs in the Bottom Bar
    RelativeLayout tabLostOnCampus;
    RelativeLayout tabStudentVip;
    RelativeLayout tabMore;

    // Tab Titles in the Bottom Bar
    TextView locTabText;
    TextView svipTabText;
    TextView uzooTabText;

    BadgeCounterView uzooBadge;

    View bottomBarView;
    Typeface typeface;
    private final int unselectedColor = 0;
    private final int selectedColor = DotIndicator.orange;
    SharedPreferences prefs;

    // The SelectionListener tabListener is notified when a user selects a tab
    private SelectionListener tabListener;

    // The tab that is currently selected and highlighted
    AppMenuItem selectedTab;

    public CustomBottomBar(Context context, AttributeSet attrs){
        super(context,attrs);

        selectedTab = AppMenuItem.LOST_ON_CAMPUS;

        // Inflate the bar layout
        bottomBarView = RelativeLayout.inflate(context, R.layout.bottom_bar, this);

        // Set font
        if(!isInEditMode()){
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");

        }

        prefs = getContext().getSharedPreferences(getContext().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        initViews();
    }

    /**
     * Highlight the tab with AppMenuItem tab
     * @param tab the tab to highlight
     */
    public void highlightTab(AppMenuItem tab){
        switch(tab){
            case LOST_ON_CAMPUS:
                tabStudentVip.setBackgroundColor(unselectedColor);
                tabMore.setBackgroundColor(unselectedColor);
                tabLostOnCampus.setBackgroundColor(selectedColor);
                break;
            case STUDENT_VIP:
                tabLostOnCampus.setBackgroundColor(unselectedColor);
                tabMore.setBackgroundColor(unselectedColor);
                tabStudentVip.setBackgroundColor(selectedColor);
                break;
            case MORE:
                tabLostOnCampus.setBackgroundColor(unselectedColor);
                tabStudentVip.setBackgroundColor(unselectedColor);
                tabMore.setBackgroundColor(selectedColor);
                setUnreadUZoo(0);
                markUzooRead();
                break;
            default:
                break;
        }
    }

    // Find the views, set fonts and set the listeners
    public void initViews(){

        selectedTab = AppMenuItem.LOST_ON_CAMPUS;

        tabLostOnCampus = (RelativeLayout) bottomBarView.findViewById(R.id.tabLostOnCampus);
        tabStudentVip = (RelativeLayout) bottomBarView.findViewById(R.id.tabStudentVip);
        tabMore = (RelativeLayout) bottomBarView.findViewById(R.id.tabMore);

        locTabText = (TextView) bottomBarView.findViewById(R.id.textViewLocTab);
        svipTabText = (TextView) bottomBarView.findViewById(R.id.textViewSvipTab);
        uzooTabText = (TextView) bottomBarView.findViewById(R.id.textViewUzooTab);

        uzooBadge = (BadgeCounterView) findViewById(R.id.badgeCounterUZoo);

        if(typeface!=null){
            locTabText.setTypeface(typeface);
            svipTabText.setTypeface(typeface);
            uzooTabText.setTypeface(typeface);
        }


        highlightTab(selectedTab);

        tabLostOnCampus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(AppMenuItem.LOST_ON_CAMPUS);
            }
        });

        tabStudentVip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(AppMenuItem.STUDENT_VIP);
            }
        });

        tabMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(AppMenuItem.MORE);
            }
        });

    }

    public void selectTab(AppMenuItem newTab){
        highlightTab(newTab);
        if(tabListener!=null){
            if(selectedTab==newTab){
                tabListener.onItemDeselected(newTab);
            }else{
                tabListener.onItemSelected(newTab);
            }
        }
        selectedTab = newTab;
    }

    public void markUzooRead(){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.DATE_FORMAT));
        sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String dString = sdf.format(d);
        AppLogger.tag("LOC-BADGE").log("Date: " + dString);
        prefs.edit().putString(getContext().getString(R.string.PREFS_UZOO_LAST_READ), dString).apply();
    }

    public void setTabListener(SelectionListener listener){
        tabListener=listener;
    }


    public void setUnreadUZoo(int unread){
        if(unread==0){
            uzooBadge.setVisibility(View.GONE);
        } else {
            uzooBadge.setBadgeCount(unread);
            uzooBadge.setVisibility(View.VISIBLE);
        }
    }
}
