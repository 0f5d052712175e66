/*
 * Draws a fixed fan of three pie slices cut from one circle sized by screenW, each filled with a
 * gradient fading from its colour to transparent, plus angle labels at the slice edges. screenW
 * comes from the (Context, int) constructor or from setScreenW, which redraws; the XML
 * constructors keep the default 720.
 */
package cn.obbevel.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class SectorView extends View{
	    
	int screenW = 720;
	    
	public SectorView(Context context,int screenW) {    
	        super(context);
	        this.screenW = screenW;
	    }    
	    
	    public SectorView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	    
	    public SectorView(
	            Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	    
	    public void setScreenW(int screenW){
	    	this.screenW = screenW;
	    	invalidate();
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	Paint paint = new Paint();
	    	
	        super.onDraw(canvas);
	        int rfleft = 0;
	        // With screenW 720 the bounds are 0, 90, 540, 630: a 540 px circle centred at (270,
	        // 360).
	        int rftop = this.screenW/8;
	        int rfright = this.screenW*3/4;
	        int rfbottom = this.screenW*7/8;
	        
	        // Labels are drawn before any shader is set on the shared paint, so they use plain
	        // colours; after setShader every later draw uses the gradient.
	        paint.setTextSize(36);
	        paint.setColor(0xFFFF0000);
	        canvas.drawText("90°", rfright/2-15, rftop-20, paint);
	        paint.setColor(0xFFFFFF00);
	        canvas.drawText("20°", rfright+5, rfbottom/2-50, paint);
	        paint.setColor(0xFF00FF00);
	        canvas.drawText("10°", rfright+12, rfbottom/2+4, paint);
	        canvas.drawText("0°", rfright+20, rfbottom/2+55, paint);
	        
	        Shader redShader = new LinearGradient(this.screenW/2, this.screenW/2, rfright-40, rftop-40, new int[]{0xFFFF0000,0x00000000},null, Shader.TileMode.CLAMP);
	        paint.setShader(redShader);
	        RectF redRF = new RectF(rfleft, rftop, rfright,rfbottom);
	        // Angles run clockwise from 3 o'clock, so 270 is the top. Red covers 270 to 340,
	        // yellow 340 to 350 and green 350 to 360, matching the 90°, 20°, 10° and 0° labels
	        // measured up from horizontal. useCenter true makes each slice a wedge.
	        canvas.drawArc(redRF, 270, 70, true, paint); 
	        
	        Shader yellowShader = new LinearGradient(this.screenW/2, this.screenW/2, rfright+5, rfbottom/2-40, new int[]{0xFFFFFF00,0x00000000},null, Shader.TileMode.CLAMP);
	        paint.setShader(yellowShader);
	        RectF yellowRF = new RectF(rfleft, rftop, rfright,rfbottom);
	        canvas.drawArc(yellowRF, 340, 10, true, paint); 
	        
	        Shader greenShader = new LinearGradient(this.screenW/2, this.screenW/2, rfright+12, rfbottom/2, new int[]{0xFF00FF00,0x00000000},null, Shader.TileMode.CLAMP);
	        paint.setShader(greenShader);
	        RectF greenRF = new RectF(rfleft, rftop, rfright,rfbottom);
	        canvas.drawArc(greenRF, 350, 10, true, paint); 
}
	}
