/*
 * A fragment holding three sort buttons (distance, alphabetical and love) that behave as a
 * single-choice group. Each click marks its own button selected and the other two unselected by
 * swapping background drawables, and either the text colour or, for the love button, the icon.
 * onAttach requires the host context to implement OnPlaceListListener and throws otherwise; the
 * reference is cleared again in onDetach. onViewCreated stores the inflated view in rootView and
 * wires the clicks, and each set*Selected method looks its button up from rootView again, so they
 * work only after the view has been created.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

public class OrderBar extends Fragment {

    private String param1;
    private String param2;

    /**
     * Host context, non-null only between onAttach and onDetach. The interface declares no
     * methods, so the clicks handled below never reach it.
     */
    private OnPlaceListListener listener;
    /**
     * Set in onViewCreated; the set*Selected methods dereference it, so calling them before the
     * view exists throws a NullPointerException.
     */
    private View rootView;

    public OrderBar() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_bar, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here exposes a host that lacks the interface as soon as the fragment is
        // attached, rather than at some later use.
        if (context instanceof OnPlaceListListener) {
            listener = (OnPlaceListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaceListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get parameters here if any
        if (getArguments() != null) {
            // A key missing from the arguments leaves the matching field null.
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // sort bar initiallization
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Found the different button ids
        Button btnDistance = (Button) rootView.findViewById(R.id.btnDistance);
        Button btnAlpha = (Button) rootView.findViewById(R.id.btnAlpha);
        ImageButton btnLove = (ImageButton) rootView.findViewById(R.id.btnLove);

        // Attach listeners to all of them
        btnDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDistanceClicked(view);
            }
        });
        btnAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAlphaClicked(view);
            }
        });
        btnLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoveClicked(view);
            }
        });
    }

    /**
     * Clearing the other two leaves exactly one button highlighted after any click; nothing here
     * selects a default, so the starting look comes from the layout.
     */
    public void onDistanceClicked(View v) {
        setDistanceSelected(true);
        setAlphaSelected(false);
        setLoveSelected(false);
    }

    public void onAlphaClicked(View v) {
        setDistanceSelected(false);
        setAlphaSelected(true);
        setLoveSelected(false);
    }

    public void onLoveClicked(View v) {
        setDistanceSelected(false);
        setAlphaSelected(false);
        setLoveSelected(true);
    }

    /**
     * true applies the _set drawable with white text, false the _unset drawable with orange text.
     */
    public void setAlphaSelected(boolean s) {
        Button btnAlpha = (Button) rootView.findViewById(R.id.btnAlpha);
        if(s == true)
        {
            btnAlpha.setBackground(getResources().getDrawable(R.drawable.sort_button_alpha_set));
            btnAlpha.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            btnAlpha.setBackground(getResources().getDrawable(R.drawable.sort_button_alpha_unset));
            btnAlpha.setTextColor(getResources().getColor(R.color.colorLOCOrange));
        }
    }

    public void setDistanceSelected(boolean s) {
        Button btnDistance = (Button) rootView.findViewById(R.id.btnDistance);
        if(s == true)
        {
            btnDistance.setBackground(getResources().getDrawable(R.drawable.sort_button_distance_set));
            btnDistance.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            btnDistance.setBackground(getResources().getDrawable(R.drawable.sort_button_distance_unset));
            btnDistance.setTextColor(getResources().getColor(R.color.colorLOCOrange));
        }
    }

    /**
     * An ImageButton shows no text, so the icon is swapped between white and orange instead of a
     * text colour.
     */
    public void setLoveSelected(boolean s) {
        ImageButton btnLove = (ImageButton) rootView.findViewById(R.id.btnLove);
        if(s == true)
        {
            btnLove.setBackground(getResources().getDrawable(R.drawable.sort_button_love_set));
            btnLove.setImageResource(R.drawable.love_icon_small_white);
        } else {
            btnLove.setBackground(getResources().getDrawable(R.drawable.sort_button_love_unset));
            btnLove.setImageResource(R.drawable.love_icon_small_orange_vector);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnPlaceListListener {

    }
}
