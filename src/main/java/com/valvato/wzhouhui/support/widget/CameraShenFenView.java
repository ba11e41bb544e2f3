/*
 * Draws a camera framing overlay. A rectangle sized from the default display is cleared: it is
 * nine tenths of the display width, and its height is two thirds of its width. An optional title
 * set through setTitle is written above it, and thick white corner brackets mark its four corners.
 * All geometry comes from the display size, not from the view's own bounds.
 */
package com.valvato.wzhouhui.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class CameraShenFenView extends View {
    private Context context;
    private String title;

    public CameraShenFenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTitle(String title){
        this.title = title;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        // Integer steps truncate: a 1080 px wide display gives a width of 972, a height of 648 and
        // a bracket arm length (increase) of 81.
        int width = wm.getDefaultDisplay().getWidth()/10*9;
        int height = width/6*4;

        int increase = height/8;

        // A left margin of one twentieth leaves the same margin on the right, e.g. 54 to 1026 on a
        // 1080 px display. The top value puts two thirds of the frame above the display's vertical
        // centre.
        int left = wm.getDefaultDisplay().getWidth()/20;
        int right = left+width;
        int top = wm.getDefaultDisplay().getHeight()/2-(height/3*2);
        int bottom = top+height;

        Paint p = new Paint();
        p.setAntiAlias(true);
        // SRC_IN with a fully transparent colour yields zero alpha, so this rectangle clears
        // whatever lies beneath it in the frame area.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        p.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRect(left,top, right, bottom, p);
        // Resetting the mode lets the title and brackets draw normally.
        p.setXfermode(null);
        p.setColor(Color.WHITE);

        if(!TextUtils.isEmpty(title)){
            p.setStrokeWidth(1);
            p.setTextAlign(Paint.Align.CENTER);
            Rect mBounds = new Rect();
            p.getTextBounds(title, 0, title.length(),mBounds);
            p.setTextSize(50);
            // The title is centred horizontally on the display, with its baseline 30 px above the
            // frame top.
            canvas.drawText(title, wm.getDefaultDisplay().getWidth()/2, top-30, p);
        }
        
        // The 12 px stroke is centred on the frame edges, so each bracket straddles them by 6 px.
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(12);
        //矫正框（左上）
        Path path_zuoshang = new Path();
        path_zuoshang.moveTo(left, top+increase);
        path_zuoshang.lineTo(left, top);
        path_zuoshang.lineTo(left+increase, top);
        canvas.drawPath(path_zuoshang, p);
        //矫正框（右上）
        Path path_youshang = new Path();
        path_youshang.moveTo(right, top+increase);
        path_youshang.lineTo(right, top);
        path_youshang.lineTo(right-increase, top);
        canvas.drawPath(path_youshang, p);
        //矫正框（左下）
        Path path_zuoxia = new Path();
        path_zuoxia.moveTo(left, bottom-increase);
        path_zuoxia.lineTo(left, bottom);
        path_zuoxia.lineTo(left+increase, bottom);
        canvas.drawPath(path_zuoxia, p);
        //矫正框（右下）
        Path path_youxia = new Path();
        path_youxia.moveTo(right-increase, bottom);
        path_youxia.lineTo(right, bottom);
        path_youxia.lineTo(right, bottom-increase);
        canvas.drawPath(path_youxia, p);
    }
}
