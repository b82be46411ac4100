/*
 * Shows a place's links as a titled list whose height is set to fit every row, and opens a link's
 * URL when its row is tapped. bindPlace must run after construction. It looks up the child views,
 * sizes the list from the link count, attaches a PoiLinkAdapter over the place's RealmList and
 * installs the click handler.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLink;

import io.realm.RealmList;

public class PlaceInformationLinksView extends RelativeLayout {

    private POI place;

    private View rootView;

    private TextView titleView;

    private ListView linksList;

    private Typeface typeface;

    private Context context;

    public PlaceInformationLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.rootView = RelativeLayout.inflate(context, R.layout.place_information_links_view, this);
        this.context = context;

        // The font is loaded once here and applied to the title on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Black.ttf");
    }

    public void bindPlace(final POI place) {
        this.place = place;

        final RealmList<poiLink> links = place.getLinks();

        titleView = rootView.findViewById(R.id.textViewLinksTitle);

        titleView.setTypeface(typeface);

        linksList = rootView.findViewById(R.id.listViewLinks);

        int links_count = links.size();

        // Converts 50dp to pixels, rounding to nearest: at density 2.0, 50 * 2.0 + 0.5 = 100.5
        // truncates to 100 px, so three links give a 300 px list and no links give height 0.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        int pixels_per_item = (int) (50 * scale + 0.5f);

        int height = links_count * pixels_per_item; // each row is 50dp high.

        ViewGroup.LayoutParams params = linksList.getLayoutParams();
        params.height = height;
        linksList.setLayoutParams(params);
        linksList.requestLayout();

        PoiLinkAdapter adapter = new PoiLinkAdapter(context, 0, links);

        linksList.setAdapter(adapter);

        // The handler reads from the same RealmList the adapter shows, so position i maps to the
        // tapped link.
        linksList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Open the link's URL.

                poiLink link = links.get(i);
                String link_value = link.getUrl();

                // A link with no URL is ignored; otherwise ACTION_VIEW lets the system pick an
                // app, such as a browser, for the URI.
                if(link_value != null) {
                    Uri webpage = Uri.parse(link_value);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    context.startActivity(intent);
                }
            }
        });
    }
}
