/*
 * Draws a filled circle in a resource colour and a black pie wedge that starts at the top and
 * sweeps clockwise by sweepAngle degrees; setSweepAngle updates the wedge and triggers a redraw.
 * Sizes come from the screen width and from the screen height, unless the two-argument constructor
 * supplies a height.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;

public class RingView extends View {

    private Paint paint;
    private final Context context;
    private int sweepAngle;
    private int width;
    private int height;

    /**
     * Chains to the attribute constructor, which reads the screen height; the height passed in
     * then overrides it.
     */
    public RingView(Context context, int height) {
        this(context, null);
        this.height=height;
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        width = ScreenUtils.getScreenWidth(context);
        height = ScreenUtils.getScreenHeight(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // side is a fifth of the screen width, e.g. 216 for 1080; the circle radius is 1.5 × side
        // (324) and the wedge box spans 216 to 864, so both are centred at x = 540.
        int side=width/5;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.countdown));
        // Integer arithmetic in order: height / 5, times 3, halved, plus height, minus side / 6.
        canvas.drawCircle(width/2, height/5*3/2+height-side/6, side*3/2, paint);
        paint.setColor(Color.BLACK);
        RectF oval = new RectF(side,side,side*4,side*4);// 设置个新的长方形
        canvas.drawColor(Color.TRANSPARENT);
        // useCenter true closes the arc into a wedge, and -90 starts it at twelve o'clock.
        canvas.drawArc(oval, -90, sweepAngle, true, paint);
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        this.invalidate();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; e.g. 5 dp at density 1.5 gives 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
