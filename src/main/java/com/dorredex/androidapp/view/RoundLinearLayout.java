/*
 * Arranges children like a LinearLayout but clips its own drawing and each child to a rounded
 * rectangle, then strokes a 2-pixel gray outline on top. Corner radii come from the RoundView
 * attributes or from setRoundSize. Every rectangle is shifted by getScrollY, so the rounded frame
 * stays on the visible area while content scrolls.
 */
package com.dorredex.androidapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorredex.androidapp.R;

public class RoundLinearLayout extends LinearLayout{
	/** 
	 * 默认圆角大小，默认为0时不显示圆角 
	 */  
	public static final int DEFAULT_ROUND_SIZE = 0;
	/** 
	 * 圆角大小：x轴 
	 */  
	private int roundX;  
	/** 
	 * 圆角大小:y轴 
	 */  
	private int roundY;  
	/** 
	 * 圆角画笔，画出圆角区域 
	 */  
	private Paint paint;  
	/** 
	 * 裁剪区域 
	 */  
	private Path clipPath;  
	/** 
	 * 圆角矩形区域 
	 */  
	private RectF roundRect; 
	private RectF rr;

	public RoundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public RoundLinearLayout(Context context) {
		super(context);
		init(context,null);
	}

	/**
	 * A roundSizeX or roundSizeY that is absent or not positive falls back to roundSize; for
	 * example, roundSize 8px with roundSizeX 4px gives roundX 4 and roundY 8. Without attrs both
	 * radii stay 0, so corners are square.
	 */
	private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {  
            TypedArray a = context.obtainStyledAttributes(attrs,  
                    R.styleable.RoundView);  
            int roundSize = a.getDimensionPixelOffset(R.styleable.RoundView_roundSize,  
                    DEFAULT_ROUND_SIZE);  
            roundX = a.getDimensionPixelOffset(R.styleable.RoundView_roundSizeX,  
                    DEFAULT_ROUND_SIZE);  
            roundY = a.getDimensionPixelOffset(R.styleable.RoundView_roundSizeY,  
                    DEFAULT_ROUND_SIZE);  
            if (roundX <= 0) {  
                roundX = roundSize;  
            }  
            if (roundY <= 0) {  
                roundY = roundSize;  
            }  
  
            a.recycle();  
        }  
  
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(getResources().getColor(R.color.playlist_text_gray));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        clipPath = new Path();
        roundRect = new RectF();
        rr = new RectF();

	}
	@Override
    protected void onDraw(Canvas canvas) {
		int w=getWidth();
		int h=getHeight();
		// The rectangle covers the visible window; with scrollY 100 and height 300 it spans y 100
		// to 400 in content coordinates.
		rr.set(0, getScrollY(), w, h+getScrollY());
		clipPath.reset();  
		clipPath.addRoundRect(rr, roundX, roundY,  
                Path.Direction.CCW); 
		// The 1-pixel inset keeps the whole 2-pixel stroke inside the clip instead of losing half
		// of it at the edge.
		roundRect.set(1, 1 + getScrollY(), w - 1, h - 1 + getScrollY());  
		// Clipping before super.onDraw cuts the background to the rounded shape.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.drawRoundRect(roundRect, roundX, roundY, paint); 
	}
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	public void setRoundSize(int roundx,int roundy){
		roundX=roundx;
		roundY=roundy;
		invalidate();
	}
	@Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	// Clipping to the visible rounded rectangle before each child draws cuts children off at
    	// the corners.
    	RectF r=new RectF(0,getScrollY(),getWidth(),getHeight()+getScrollY());
    	Path p=new Path();
    	p.addRoundRect(r, roundX, roundY, Path.Direction.CCW);
    	canvas.clipPath(p);
    	return super.drawChild(canvas, child, drawingTime);
    }
	@Override
    protected void dispatchDraw(Canvas canvas) {
		// Drawing the outline after the children keeps it on top of them.
		super.dispatchDraw(canvas);
		RectF rr=new RectF(1, 1 + getScrollY(), getWidth() - 1, getHeight() - 1 + getScrollY());  
        canvas.drawRoundRect(
				rr, roundX,
				roundY, paint); 
	}
}
