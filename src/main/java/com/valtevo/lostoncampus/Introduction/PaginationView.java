/*
 * Draws the row of progress dots for the intro flow. Dots before selectedIndex use the completed
 * color, the one at selectedIndex the current color, and later ones the pending color. The login
 * type picks a four-dot or a six-dot drawing. setSelected triggers a redraw but setLoginType does
 * not, which is why Introduction calls setSelected right after it.
 */
package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.icons.DotIndicator;

import com.valtevo.lostoncampus.logging.AppLogger;

public class PaginationView extends View {

    /**
     * The three colors are static, so all instances share them.
     */
    private static int currentColor = DotIndicator.white;
    private static int completedColor = DotIndicator.greenLight;
    private static int pendingColor = DotIndicator.softOrange;

    private static int dotCount = 3;
    private static int dotSize = 3 * 8;
    private static int dotSpacing = 3 * 8;

    private AuthFlowType loginType = AuthFlowType.SIGN_UP_EMAIL;
    private int selectedIndex = 0;
    private float dotScale = 1;

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotScale = context.getResources().getDisplayMetrics().density * 2;
        applyAttributes(attrs, 0);
    }

    private void applyAttributes(AttributeSet attributeSet, int defStyle) {
        // Make sure onDraw is called for this view
        setWillNotDraw(false);

        final TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.PaginationView, defStyle, 0);
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Scaling by density lets the drawing rectangle below be given in density-independent
        // units.
        float scale = getResources().getDisplayMetrics().density;
        canvas.scale(scale, scale);

        // For selectedIndex 2, dots 0 and 1 become completed, dot 2 current, and dots 3 to 5
        // pending.
        int index0 = selectedIndex == 0 ? currentColor : pendingColor;
        int index1 = selectedIndex == 1 ? currentColor : pendingColor;
        int index2 = selectedIndex == 2 ? currentColor : pendingColor;
        int index3 = selectedIndex == 3 ? currentColor : pendingColor;
        int index4 = selectedIndex == 4 ? currentColor : pendingColor;
        int index5 = selectedIndex == 5 ? currentColor : pendingColor;

        if (selectedIndex > 0) {
            index0 = completedColor;
        }
        if (selectedIndex > 1) {
            index1 = completedColor;
        }
        if (selectedIndex > 2) {
            index2 = completedColor;
        }
        if (selectedIndex > 3) {
            index3 = completedColor;
        }
        if (selectedIndex > 4) {
            index4 = completedColor;
        }
        if (selectedIndex > 5) {
            index5 = completedColor;
        }

        // The two full login flows draw four dots; email sign-up, Facebook without email and
        // unverified login draw six.
        switch (loginType) {
            case LOGIN_USER:
                AppLogger.log("LOC-PAGE", "Loading pagination login");
                DotIndicator.drawFourDots(canvas, new RectF(0, 0, 190 * 3, 150 * 3), DotIndicator.ScaleType.AspectFill, index0, index1, index2, index3, index4);
                break;
            case LOGIN_FACEBOOK:
                AppLogger.log("LOC-PAGE", "Loading pagination facebook login");
                DotIndicator.drawFourDots(canvas, new RectF(0, 0, 190 * 3, 150 * 3), DotIndicator.ScaleType.AspectFill, index0, index1, index2, index3, index4);
                break;
            case LOGIN_FACEBOOK_NO_EMAIL:
                AppLogger.log("LOC-PAGE", "Loading pagination facebook login no email");
                DotIndicator.drawSixDots(canvas, new RectF(0, 0, 190 * 3, 150 * 3), DotIndicator.ScaleType.AspectFill, index0, index1, index2, index3, index4, index5);
                break;
            case SIGN_UP_EMAIL:
                AppLogger.log("LOC-PAGE", "Loading pagination sign up email");
                DotIndicator.drawSixDots(canvas, new RectF(0, 0, 190 * 3, 150 * 3), DotIndicator.ScaleType.AspectFill, index0, index1, index2, index3, index4, index5);
                break;
            case LOGIN_USER_UNVERIFIED:
                AppLogger.log("LOC-PAGE", "Loading User Unverified");
                DotIndicator.drawSixDots(canvas, new RectF(0, 0, 190 * 3, 150 * 3), DotIndicator.ScaleType.AspectFill, index0, index1, index2, index3, index4, index5);
                break;
        }
    }

    public void setLoginType(AuthFlowType loginType) {
        this.loginType = loginType;
    }

    /**
     * invalidate makes onDraw run again with the new index.
     */
    public void setSelected(int position) {
        selectedIndex = position;
        AppLogger.log("LOC-PAGE", "Selected changed: " + position);
        invalidate();
    }
}
