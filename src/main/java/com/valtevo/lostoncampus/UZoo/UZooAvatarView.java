/*
 * Draws an avatar image at a fixed configured size, with an optional rounded badge of short text
 * along its bottom edge. The constructor inflates the avatar layout and reads the size, badge
 * colour, badge text and badge flag from XML attributes or defaults. It then shrinks the inner
 * image to 90% of the avatar size. Measuring always reports the avatar size, plus padding unless
 * the parent fixes the size, and dispatchDraw paints the badge over the children after they are
 * drawn.
 */
package com.valtevo.lostoncampus.UZoo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtevo.lostoncampus.R;

public class UZooAvatarView extends RelativeLayout {

    private float avatarHeight;
    private float avatarWidth;
    private int badgeColor;
    private String badgeText = "";
    private boolean hasBadge;
    private Paint badgePaint;
    private Paint textPaint;
    private View contentView;
    private ImageView avatarImage;

    public UZooAvatarView(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    /**
     * Converts dp to pixels using the display density; for example, 50 dp at density 2.0 gives 100
     * px.
     */
    static float dpToPx(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void initViews(Context context) {
        contentView = inflate(context, R.layout.uzoo_avatar_subject, this);
        avatarImage = findViewById(R.id.uzoo_avatar_image);
    }

    /**
     * The views are inflated first because the last step resizes the inflated image. Without
     * attributes, the defaults are the same as when an attribute is absent: 50 dp square, a grey
     * badge, empty text and no badge.
     */
    private void applyAttributes(Context context, AttributeSet attributes) {
        initViews(context);

        if (attributes != null) {
            TypedArray attr = context.obtainStyledAttributes(attributes, R.styleable.UZooAvatarView);

            avatarHeight = attr.getDimension(R.styleable.UZooAvatarView_subAvatarHeight, dpToPx(context, 50f));
            avatarWidth = attr.getDimension(R.styleable.UZooAvatarView_subAvatarWidth, dpToPx(context, 50f));

            badgeColor = attr.getColor(R.styleable.UZooAvatarView_subBadgeColor, Color.GRAY);
            badgeText = attr.hasValue(R.styleable.UZooAvatarView_subBadgeText) ? attr.getString(R.styleable.UZooAvatarView_subBadgeText) : "";
            hasBadge = attr.getBoolean(R.styleable.UZooAvatarView_subHasBadge, false);

            attr.recycle();
        } else {
            avatarHeight = dpToPx(context, 50f);
            avatarWidth = dpToPx(context, 50f);

            badgeColor = Color.GRAY;
            badgeText = "";
            hasBadge = false;
        }

        // badgePaint takes the colour read above. Afterwards only setBadgeText and setHasBadge
        // change badge state, so the colour stays as read here.
        if (badgePaint == null) {
            badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            badgePaint.setColor(badgeColor);
            badgePaint.setStyle(Paint.Style.FILL);
        }

        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            // This size is replaced by fitTextSize before any badge text is drawn.
            textPaint.setTextSize(20f);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        // The image is 90% of the avatar in each direction; for example, 50 dp at density 2 gives
        // an avatar of 100 px and an image of 90 px.
        ViewGroup.LayoutParams params = avatarImage.getLayoutParams();
        params.height = (int)(avatarHeight * 0.9f);
        params.width = (int)(avatarWidth * 0.9f);
        avatarImage.setLayoutParams(params);
    }

    /**
     * Ignores the size the parent offers. Under EXACTLY it returns the avatar height alone;
     * otherwise it adds top and bottom padding, so 100 px with 8 px padding on each side gives
     * 116.
     */
    private int measureHeight(int heightMeasureSpec) {
        float heightResult;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        heightResult = avatarHeight;

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightResult = heightResult + getPaddingTop() + getPaddingBottom();
        }

        return (int) heightResult;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private int measureWidth(int widthMeasureSpec) {
        float widthResult;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        widthResult = avatarWidth;

        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthResult = widthResult + getPaddingRight() + getPaddingLeft();
        }
        return (int) widthResult;
    }

    /**
     * Measures the string at a trial size of 48 and scales linearly, so the text fills whichever
     * bound, width or height, is tighter. For example, text 96 px wide and 30 px tall at size 48,
     * in a 60 by 20 box, gives 48×60/96 = 30 and 48×20/30 = 32, so size 30 is used.
     */
    private static void fitTextSize(
            Paint textPaint,
            float desiredWidth,
            float desiredHeight,
            String str)
    {
        final float testTextSize = 48f;
        textPaint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);

        float desiredTextSize = Math.min(
                testTextSize * desiredWidth / bounds.width(),
                testTextSize * desiredHeight / bounds.height());

        textPaint.setTextSize(desiredTextSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the badge on top of the child image.
        super.dispatchDraw(canvas);

        if (this.hasBadge) {
            // The badge spans the avatar width minus a 5% inset on each side and covers the bottom
            // 22.5% of the height. For example, at 100 by 100 px with no padding, the inset is 5,
            // so left is 5, right is 95, top is 77 (77.5 truncated), bottom is 100 and the corner
            // radius is 4.5.
            final int cW = (int)avatarWidth;
            final int cH = (int)avatarHeight;

            final float badgeW = 0.75f;
            final float badgeH = 0.225f;

            final int inset = (int)(cW * 0.05);
            final int left = getPaddingLeft() + inset;
            final int top = getPaddingTop() + ((int)(cH - badgeH * cH));
            final int right = getPaddingLeft() + cW - inset;
            final int bottom = getPaddingTop() + cH;

            final float radius = 0.05f * (right - left);
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, badgePaint);

            // The text is fitted within 75% of the badge width and 70% of its height; for the 90
            // by 23 badge above, that box is 67.5 by 16.1 px.
            fitTextSize(textPaint, badgeW * (right - left), 0.7f * (bottom - top), badgeText);
            // The text is centred horizontally by its CENTER alignment at the midpoint x. It is
            // centred vertically by moving the baseline down by half of ascent plus descent, since
            // ascent is negative.
            canvas.drawText(
                    badgeText,
                    left + ((right - left) / 2),
                    top + ((bottom - top) / 2) - ((textPaint.descent() + textPaint.ascent()) / 2),
                    textPaint
            );
        }
    }

    public ImageView getAvatarImage() {
        return avatarImage;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure still measures the children, and then this view's own size is overridden
        // with the avatar size.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidate();
    }

    public void setHasBadge(boolean hasBadge) {
        this.hasBadge = hasBadge;
        invalidate();
    }

    public UZooAvatarView(Context context, AttributeSet attributes, int defStyle ) {
        super(context, attributes, defStyle);
        setWillNotDraw(false);
        applyAttributes(context, attributes);
    }
}
