/*
 * Shows the intro as a borderless, transparent dialog whose ViewPager steps through the IntroPage
 * screens, with a dot indicator that follows the selected page. The constructor only stores the
 * two listeners; onCreate builds the views and wires the final page's buttons. Both buttons close
 * the dialog and report onIntroFinished, and "comment now" also passes its click to finishListener
 * first.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.valtevo.lostoncampus.R;

public class IntroDialog extends Dialog implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private View.OnClickListener finishListener;
    private IntroDialogListener listener;

    public IntroDialog(Context context, View.OnClickListener finishListener, IntroDialogListener listener) {
        super(context);

        this.finishListener = finishListener;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uzoo_intro_dialog);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.viewPager = (ViewPager) findViewById(R.id.view_pager_uzoo_intro);

        // The first lambda is the "comment now" action: it dismisses, forwards the click, then
        // signals the finish.
        pagerAdapter = new IntroPagerAdapter(getContext(), v -> {
            dismiss();
            this.finishListener.onClick(v);
            this.listener.onIntroFinished();
        }, v -> {
            dismiss();
            this.listener.onIntroFinished();
        });
        viewPager.setAdapter(pagerAdapter);


        PageIndicatorView pageIndicator = (PageIndicatorView) findViewById(R.id.uzoo_intro_pager_indicator);
        // The dot count comes from the adapter, so it matches the number of IntroPage constants.
        pageIndicator.setCount(pagerAdapter.getCount());
        pageIndicator.setSelection(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public interface IntroDialogListener {
        void onIntroFinished();
    }
}
