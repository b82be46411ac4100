/*
 * Shows a dialog for choosing which campus, or which followed subject, to view. The constructor
 * reads three campus ids from shared preferences: the attending campus, the user's map campus and
 * the selected UZoo campus. It loads each campus from Realm, fills one row per campus and attaches
 * a subject list driven by the given SubjectAdapter. Every row and every subject pick reports to
 * the SubjectSelectionCallback and then dismisses the dialog, which closes the Realm opened in the
 * constructor. Rows that repeat an earlier row's campus are hidden, and the row matching the
 * selected campus is highlighted.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.SubjectSelectionCallback;

import io.realm.Realm;

public class CampusPickerDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Names the three campus rows that highlightCampus can mark as selected; the other-campus row
     * has no entry here, so it is never highlighted.
     */
    private enum CampusChoice {
        ATTENDING_CAMPUS,
        MAP_CAMPUS,
        UZOO_CAMPUS
    }

    /**
     * These are the campus ids after the preference fallbacks in the constructor, and each campus
     * row's click handler reports its own id to the callback.
     */
    private int attendingCampusId;
    private int userCampusId;
    private int selectedCampusId;

    private SubjectAdapter adapter;
    private Realm realm;

    /**
     * These are the Campus objects loaded from Realm for the three rows; the constructor reads
     * them only to fill in the row names.
     */
    private Campus attendingCampus;
    private Campus mapCampus;
    private Campus uzooCampus;

    private Typeface bookTypeface;
    private Typeface lightTypeface;

    private LinearLayout attendingContainer;
    private TextView attendingNameText;
    private TextView attendingSubtext;
    private ImageView attendingImage;

    private LinearLayout mapContainer;
    private TextView mapNameText;
    private TextView mapSubtext;
    private ImageView mapImage;

    private LinearLayout uzooContainer;
    private TextView uzooNameText;
    private TextView uzooSubtext;
    private ImageView uzooImage;

    private LinearLayout otherContainer;
    private TextView otherNameText;
    private ImageView otherImage;

    private LinearLayout followMoreContainer;

    private RecyclerView subjectRecycler;

    /**
     * Marks one row as selected by turning its name green and showing the select accessory image.
     * It does not reset the other rows, and the constructor calls it exactly once.
     */
    private void highlightCampus(CampusChoice campusChoice) {
        switch (campusChoice) {
            case ATTENDING_CAMPUS:
                attendingNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorButtonGreen));
                attendingImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cell_select_accessory));
                break;
            case MAP_CAMPUS:
                mapNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorButtonGreen));
                mapImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cell_select_accessory));
                break;
            case UZOO_CAMPUS:
                uzooNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorButtonGreen));
                uzooImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cell_select_accessory));
                break;
        }
    }

    @Override
    public void dismiss() {
        // This closes Realm after super.dismiss. Each row handler and the subject listener call
        // this method, so the Realm opened in the constructor is closed whichever row the user
        // taps.
        super.dismiss();
        realm.close();
    }

    @Override
    public void show() {
        // The adapter is refreshed after the dialog appears, so the subject list shows the
        // adapter's current items even if they changed after construction.
        super.show();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(android.view.View v) {

    }

    /**
     * Builds the whole dialog here rather than in onCreate, so the content view and all rows are
     * ready as soon as the object exists. The adapter's listener is replaced so that a subject tap
     * passes the subject to the callback and then closes the dialog.
     */
    public CampusPickerDialog(Context context, final SubjectSelectionCallback callback, final SubjectAdapter adapter) {
        super(context);

        this.adapter = adapter;
        // setListener ignores null, and this anonymous listener is never null, so from here on the
        // adapter routes taps to this dialog until another setListener call.
        this.adapter.setListener(new UserSubjectListener() {
            @Override
            public void onSubjectSelected(UserSubject subject) {
                callback.onSubjectChosen(subject);
                dismiss();
            }
        });

        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uzoo_change_campus_dialog);

        realm = Realm.getDefaultInstance();

        // Each preference falls back on the one read before it: the attending id defaults to -1,
        // the user campus id defaults to the attending id, and the selected id defaults to the
        // user id. For example, with only USER_CAMPUS stored as 12, attending reads -1, user reads
        // 12 and selected reads 12; the checks below then set attending to 12 as well.
        attendingCampusId = getContext().getSharedPreferences(getContext().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE)
                .getInt(getContext().getString(R.string.USER_ATTENDING_CAMPUS), -1);

        userCampusId = getContext().getSharedPreferences(getContext().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE)
                .getInt(getContext().getString(R.string.USER_CAMPUS), attendingCampusId);

        selectedCampusId = getContext().getSharedPreferences(getContext().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE)
                .getInt(getContext().getString(R.string.uzoo_selected_campus), userCampusId);

        // A stored or defaulted -1 is replaced by the user campus id, so once the user campus is
        // stored, none of the three ids stays -1.
        if (attendingCampusId == -1) attendingCampusId = userCampusId;
        if (selectedCampusId == -1) selectedCampusId = userCampusId;

        // Each row reads its campus's institution abbreviation and name below, so these lookups
        // need a matching Campus to exist in Realm.
        attendingCampus = realm.where(Campus.class).equalTo("id", attendingCampusId).findFirst();
        mapCampus = realm.where(Campus.class).equalTo("id", userCampusId).findFirst();
        uzooCampus = realm.where(Campus.class).equalTo("id", selectedCampusId).findFirst();

        lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Light.ttf");
        bookTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Book.ttf");

        attendingContainer = (LinearLayout) findViewById(R.id.uzooAttendingCampusContainer);
        attendingNameText = (TextView) findViewById(R.id.txtAttendingCampusName);
        attendingSubtext = (TextView) findViewById(R.id.txtAttendingCampusSubtext);
        attendingImage = (ImageView) findViewById(R.id.imgAttendingCampus);

        mapContainer = (LinearLayout) findViewById(R.id.uzooMapCampusContainer);
        mapNameText = (TextView) findViewById(R.id.txtMapCampusName);
        mapSubtext = (TextView) findViewById(R.id.txtMapCampusSubtext);
        mapImage = (ImageView) findViewById(R.id.imgMapCampus);

        uzooContainer = (LinearLayout) findViewById(R.id.uzooUzooCampusContainer);
        uzooNameText = (TextView) findViewById(R.id.txtUZooCampusName);
        uzooSubtext = (TextView) findViewById(R.id.txtUZooCampusSubtext);
        uzooImage = (ImageView) findViewById(R.id.imgUZooCampus);

        otherContainer = (LinearLayout) findViewById(R.id.uzooOtherCampusContainer);
        otherNameText = (TextView) findViewById(R.id.txtOtherCampusName);
        otherImage = (ImageView) findViewById(R.id.imgOtherCampus);

        followMoreContainer = (LinearLayout) findViewById(R.id.uzooFollowMoreSubjects);

        subjectRecycler = (RecyclerView) findViewById(R.id.uzooDialogSubjectRecycler);

        // Row labels take the form of the abbreviation, a comma and the campus name, for example
        // "ABC, Main".
        attendingNameText.setText(attendingCampus.getInstitution().getAbbreviation() + ", " +
                attendingCampus.getName()
        );

        mapNameText.setText(mapCampus.getInstitution().getAbbreviation() + ", " +
                mapCampus.getName()
        );

        uzooNameText.setText(uzooCampus.getInstitution().getAbbreviation() + ", " +
                uzooCampus.getName()
        );

        // The linear manager lays out the list. The one-column grid manager is used only to supply
        // the vertical orientation for the divider decoration.
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        LinearLayoutManager gridManager = new GridLayoutManager(getContext(), 1);
        gridManager.setOrientation(LinearLayoutManager.VERTICAL);

        subjectRecycler.setLayoutManager(linearManager);

        subjectRecycler.addItemDecoration(new DividerItemDecoration(
                subjectRecycler.getContext(),
                gridManager.getOrientation())
        );
        subjectRecycler.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // Set up the listeners

        otherContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The other-campus row passes no id; the callback decides what to show next.
                callback.onOtherCampusClicked();
                CampusPickerDialog.this.dismiss();
            }
        });

        // Each campus row reports its own campus id to the callback and then closes the dialog.
        attendingContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                callback.onCampusSelected(attendingCampusId);
                CampusPickerDialog.this.dismiss();
            }
        });

        mapContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                callback.onCampusSelected(userCampusId);
                CampusPickerDialog.this.dismiss();
            }
        });

        uzooContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                callback.onCampusSelected(selectedCampusId);
                CampusPickerDialog.this.dismiss();
            }
        });

        followMoreContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The follow-more row calls onFollowSubjectsClicked, then closes.
                callback.onFollowSubjectsClicked();
                CampusPickerDialog.this.dismiss();
            }
        });

        // Hides duplicate rows. The map row is hidden when it would show the attending campus, and
        // the UZoo row is hidden when the selected campus is already the attending or map campus.
        // The highlight goes to the first of these rows that matches the selected campus. For
        // example, with attending 5, user 8 and selected 8, the map row stays visible, the UZoo
        // row is hidden and the map row is highlighted.
        if (attendingCampusId == userCampusId) mapContainer.setVisibility(android.view.View.GONE);
        if (attendingCampusId == selectedCampusId) {
            uzooContainer.setVisibility(android.view.View.GONE);
            highlightCampus(CampusChoice.ATTENDING_CAMPUS);
        } else if (userCampusId == selectedCampusId) {
            uzooContainer.setVisibility(android.view.View.GONE);
            highlightCampus(CampusChoice.MAP_CAMPUS);
        } else {
            highlightCampus(CampusChoice.UZOO_CAMPUS);
        }
    }
}
