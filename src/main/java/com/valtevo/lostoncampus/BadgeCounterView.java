package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BadgeCounterView extends View{

    private float radius;
    private int badgeCount;
    private int color;

    // Drawing objects
    private Paint fillPaint;
    private Paint textPaint;

    public BadgeCounterView(Context context, AttributeSet attrs){
        super(context,attrs);
        initAttributes(context,attrs);
    }

    static float dpToPx(Context c, float dp){
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        float px = dp * (metrics.density);
        return px;
    }

    private void initAttributes(Context context, AttributeSet attrs){

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.BadgeCounterView);
            radius=a.getDimension(R.styleable.BadgeCounterView_badgeCounterRadius,dpToPx(context,25));
            badgeCount=a.getInt(R.styleable.BadgeCounterView_badgeCounterCount,0);
            color = a.getColor(R.styleable.BadgeCounterView_badgeCounterColor,(Color.RED));
            a.recycle();
        } else {
            // Defaults
            radius=dpToPx(context,25);
            badgeCount=0;
            color=Color.RED;
        }

        // Init paints
        if (fillPaint==null){
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(color);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        if (textPaint==null){
            textPaint=  new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else  {
            // Size from the circle's diameter plus padding
            result = (int) (radius*2 + getPaddingTop() +
                    getPaddingBottom());
        }
        return result;
    }

    /**
     * Determines the width of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else  {
            // Size from the circle's diameter plus padding
            result = (int) (radius*2 + getPaddingRight() +
                    getPaddingLeft());
        }
        return result;
    }

    // Given a paint, a width, a height and a text, the text size of the paint is updated such that
    // the dimensions of the drawn text do not exceed the input width and height
    private static void fitTextSize(Paint paint, final float width, final float height, final String text)
    {
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float desiredTextSize = testTextSize * width / bounds.width();
        float desiredTextSize2 = testTextSize * height / bounds.height();
        desiredTextSize = Math.min(desiredTextSize, desiredTextSize2);
        paint.setTextSize(desiredTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        int halfViewWidth = viewWidth/2;
        int halfViewHeight = viewHeight/2;

        canvas.drawCircle(halfViewWidth, halfViewHeight,
                radius, fillPaint);


        String text;
        if(badgeCount>9){
            text = "9+";
        } else if(badgeCount<=0){
            text=" ";
        } else{
            text =Integer.toString(badgeCount);
        }

        fitTextSize(textPaint,(float)(radius*2*0.6),(float)(radius*2*0.6),text);

        // Draw text
        int textStartX= halfViewWidth;
        float textStartY = halfViewHeight - ((textPaint.descent() + textPaint.ascent()) / 2);

        canvas.drawText(text, textStartX, textStartY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = measureWidth(widthMeasureSpec);
        heightMeasureSpec = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBadgeCount(int count){
        badgeCount=count;
        invalidate();
    }

    public void setRadiusInPx(float rad){
        radius=rad;
        invalidate();
    }

}
