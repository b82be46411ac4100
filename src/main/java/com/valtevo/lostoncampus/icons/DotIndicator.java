/*
 * Holds the app's colour constants and draws rows of small filled page dots onto a canvas. Both
 * public drawers pass their colours to drawDots. It scales and centres the design frame into the
 * target rectangle, draws one circle per colour from left to right, and leaves the canvas's
 * transform as it found it.
 */
package com.valtevo.lostoncampus.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The app's colour palette and the page dots drawn by PaginationView. The dots are laid out on a
 * 190 x 150 design frame that is scaled into the target rectangle: one row, centred across the
 * frame and close to its top edge.
 */
public class DotIndicator {

    public static final int white = Color.WHITE;
    public static final int greenLight = Color.rgb(139, 195, 74);
    public static final int greenDark = Color.rgb(46, 125, 50);
    public static final int softOrange = Color.rgb(246, 161, 94);
    public static final int orange = Color.rgb(244, 123, 32);
    public static final int accentRed = Color.rgb(211, 47, 47);
    public static final int blue = Color.rgb(25, 118, 210);

    private static final float FRAME_WIDTH = 190f;
    private static final float FRAME_HEIGHT = 150f;

    public enum ScaleType {
        AspectFill
    }

    /** Draws four dots in the first four colours; the fifth colour is not drawn. */
    public static void drawFourDots(Canvas canvas, RectF targetFrame, ScaleType scaleType,
                                    int dot1, int dot2, int dot3, int dot4, int dot5) {
        drawDots(canvas, targetFrame, scaleType, dot1, dot2, dot3, dot4);
    }

    public static void drawSixDots(Canvas canvas, RectF targetFrame, ScaleType scaleType,
                                   int dot1, int dot2, int dot3, int dot4, int dot5, int dot6) {
        drawDots(canvas, targetFrame, scaleType, dot1, dot2, dot3, dot4, dot5, dot6);
    }

    private static void drawDots(Canvas canvas, RectF targetFrame, ScaleType scaleType, int... colors) {
        // AspectFill: the larger of the two ratios, so the frame covers the target.
        float scale = Math.max(targetFrame.width() / FRAME_WIDTH, targetFrame.height() / FRAME_HEIGHT);
        // Paired with restore() below, so the translate and scale apply only to these dots and not
        // to the caller's later drawing.
        canvas.save();
        canvas.translate(targetFrame.centerX() - FRAME_WIDTH * scale / 2f,
                targetFrame.centerY() - FRAME_HEIGHT * scale / 2f);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float step = 8f;
        float radius = 2.5f;
        // Centres the row. Six dots span 5 x 8 = 40 units, so the first sits at (190 - 40) / 2 =
        // 75 and the last at 115, centred on 95.
        float left = (FRAME_WIDTH - step * (colors.length - 1)) / 2f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawCircle(left + step * i, 6f, radius, paint);
        }
        canvas.restore();
    }
}
