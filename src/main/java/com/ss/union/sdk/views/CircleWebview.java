/*
 * Gives the WebView rounded corners: draw() renders it into an offscreen bitmap, erases the four
 * corner areas outside quarter-circle arcs, then copies the result onto the real canvas. The
 * corner helpers read fields shared with draw() (scroll offsets), onMeasure() (size) and
 * setRadius(), so they only give correct paths inside draw() after a measure pass.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.ss.union.gamecommon.util.LogUtils;

/**
 * 圆角webview
 */
public class CircleWebview extends WebView {

    /**
     * Scroll offsets from the current draw(); the visible area spans left to left + width and top
     * to top + height in the bitmap, and the corner paths are placed there.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Corner radius in pixels, 0 until setRadius() is called; setting it does not invalidate, so a
     * new value shows on the next draw.
     */
    private float radius;
    private Paint clearPaint;
    private Paint bitmapPaint;

    public CircleWebview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // clearPaint使用DST_OUT模式，擦除圆角以外的区域
        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        clearPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever this opaque paint covers them; only the
        // colour's alpha matters, not its RGB.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // 使用bitmapPaint将WebView内容绘制到Canvas上去，必须把Xfermode设置为null
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            left = getScrollX();
            top = getScrollY();
            // Before the first measure width and height are 0, so with no scroll createBitmap
            // rejects the size; the catch below logs it and nothing is drawn that frame.
            Bitmap webViewBitmap = Bitmap.createBitmap(left + width, top + height, Bitmap.Config.ARGB_8888);
            // 构造一个画布
            Canvas webViewCanvas = new Canvas(webViewBitmap);
            super.draw(webViewCanvas);
            drawTopLeftCorner(webViewCanvas);
            drawTopRightCorner(webViewCanvas);
            drawBottomLeftCorner(webViewCanvas);
            drawBottomRightCorner(webViewCanvas);
            canvas.drawBitmap(webViewBitmap, 0, 0, bitmapPaint);
            // A new bitmap is allocated every frame, so it is recycled straight after the copy to
            // free its pixels.
            webViewBitmap.recycle();
        } catch (Exception e) {
            LogUtils.error("CircleWebview", Log.getStackTraceString(e));
        }
    }

    /**
     * 擦除左上角圆弧以外的直角部分
     *
     * @param canvas 画布
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(left, radius);
        path.lineTo(left, top);
        path.lineTo(radius, top);
        path.arcTo(new RectF(left, top, left + radius * 2, top + radius * 2), -90, -90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    /**
     * 擦除左下角圆弧以外的直角部分
     *
     * @param canvas 画布
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(left, top + height - radius);
        path.lineTo(left, top + height);
        path.lineTo(left + radius, top + height);
        path.arcTo(new RectF(left, top + height - radius * 2, left + radius * 2, top + height),
                90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    /**
     * 擦除右下角圆弧以外的直角部分
     *
     * @param canvas 画布
     */
    private void drawBottomRightCorner(Canvas canvas) {
        // Example with left = top = 0, width 100, height 50, radius 10: the path runs from (90,50)
        // to the corner (100,50), up to (100,40), then along the arc of oval (80,30,100,50) from 0
        // to 90 degrees back to (90,50), enclosing only the sliver outside the arc.
        Path path = new Path();
        path.moveTo(left + width - radius, top + height);
        path.lineTo(left + width, top + height);
        path.lineTo(left + width, top + height - radius);
        path.arcTo(new RectF(left + width - radius * 2, top + height - radius * 2,
                left + width, top + height), 0, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    /**
     * 擦除右上角圆弧以外的直角部分
     *
     * @param canvas 画布
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(left + width, top + radius);
        path.lineTo(left + width, top);
        path.lineTo(left + width - radius, top);
        path.arcTo(new RectF(left + width - radius * 2, top, left + width, top + radius * 2),
                -90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
