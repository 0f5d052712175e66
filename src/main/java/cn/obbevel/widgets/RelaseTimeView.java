/*
 * Draws a release-time bar across the middle seven ninths of the screen width, with the shooting
 * label above the bar at disleft and the catchball and ballwhistle labels below its two ends. When
 * isred is set, the bar is yellow with a red fill from the left end to disleft and the time text
 * centred in the red part; otherwise it is plain dark grey.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import cn.obbevel.app.utils.ScreenUtils;

public class RelaseTimeView extends View {

    private Paint paint;
    private TextPaint textPaint;
    private int disleft;
    private String shooting="投篮";
    private String catchball="接球";
    private String ballwhistle="哨响";
    private boolean isred;
    private String time = "";
    private int screenWidth;
    public RelaseTimeView(Context context) {
        super(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // The bar runs from screenWidth/9 to screenWidth - screenWidth/9; with screenWidth = 1080
        // that is 120 to 960. disleft starts at the right end.
        disleft = screenWidth - (screenWidth / 9);
        isred=false;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(Color.DKGRAY);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);

    }
    /**
     * Moves the fill edge and the shooting label to x = dis, stores the text, and requests a
     * redraw.
     */
    public void setDisleft(int dis,String time){
        disleft=dis;
        this.time = time;
        this.invalidate();
    }

    /**
     * Does not redraw; the new colours show on the next onDraw, for example after setDisleft.
     */
    public void setIsred(boolean isred){
        this.isred=isred;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isred) {
            paint.setColor(Color.YELLOW);
            // The bar spans y 100 to 200 in view pixels, whatever the view's height.
            canvas.drawRect((screenWidth / 9), 100, screenWidth - (screenWidth / 9), 200, paint);

            paint.setColor(Color.RED);
            canvas.drawRect((screenWidth / 9), 100, disleft, 200, paint);

            textPaint.setColor(Color.BLACK);
            // Centred in the red part: with screenWidth 1080 and disleft 600 it sits at (600 +
            // 120) / 2 = 360.
            canvas.drawText(time, (disleft + (screenWidth / 9)) / 2, 160, textPaint);
        }else{
            paint.setColor(Color.DKGRAY);
            canvas.drawRect((screenWidth / 9), 100, screenWidth - (screenWidth / 9), 200, paint);
        }


        textPaint.setColor(Color.YELLOW);
        // Follows disleft, 20 px above the bar.
        canvas.drawText(shooting, disleft, 80, textPaint);

        textPaint.setColor(Color.RED);
        canvas.drawText(catchball, (screenWidth / 9), 230, textPaint);

        textPaint.setColor(Color.GREEN);
        canvas.drawText(ballwhistle, (screenWidth - (screenWidth / 9)), 230, textPaint);
    }

}
