/*
 * Draws a banner that scrolls coloured text cells from right to left. showNotice queues cells and,
 * if the banner is hidden, starts a horizontal grow-in animation; when it ends, a background
 * thread moves x left and requests redraws. onDraw paints the background and the cells from x, and
 * once the last cell has passed the left edge it starts the shrink-out animation, whose end hides
 * the view, stops the thread and clears the cells. x and mLoop are shared between that thread and
 * the UI thread.
 */
package com.brivotor.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

public class A5NoticeView extends View implements Animation.AnimationListener, Runnable {
  
	Paint paint = new Paint();
	ArrayList<A5NoticeCell> list = new ArrayList<A5NoticeCell>();
	ScaleAnimation in = null;
	ScaleAnimation out = null;
	/**
	 * At 70 ms per tick, this moves the text about 7 px per redraw.
	 */
	float xSpeed = 100;//每秒移动的像素数
	private int bgColor = 0x7FFF0000;
	private volatile boolean mLoop = false;
	private volatile float x = 0;
	private volatile Thread scroller = null;
	private float y = 36;
	private boolean isShow = false;
	private int width = 0;
	private float fontSize = 32;
	private int height = 40;
	
	public A5NoticeView(Context context) {
		super(context);
		
		/* Setting for the main view size */
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		this.setLayoutParams(lp);
		
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		y = ( fm.bottom - fm.top + height ) * 0.5f - fm.descent;
		// Baseline that centres the glyphs, ascent to descent, in the banner's height.
		y = ( height - fm.ascent - fm.descent ) * 0.5f;
		
		// Shrinks both axes to zero around the top centre, while in below grows only the width
		// from zero.
		out = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,0);
		out.setDuration(500);
		out.setAnimationListener(this);
		
		in = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,  ScaleAnimation.RELATIVE_TO_SELF,0);
		in.setDuration(500);
		in.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Scrolling starts only after the grow-in finishes, and the end of the shrink-out stops it
		// by clearing mLoop.
		if(animation.equals(in)){
			mLoop = true;
			scroller = new Thread(this);
			scroller.start();
			in.reset();
		}else if(animation.equals(out)){
			this.setVisibility(View.INVISIBLE);
			mLoop = false;
			list.clear();
			isShow = false;
			out.reset();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if(animation.equals(in)){
			isShow = true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(!isShow){
			return;
		}
		paint.setColor(bgColor);
		canvas.drawRect(0, 0, getWidth(), height, paint);
		if(list == null || list.isEmpty()){
			return;
		}
		float tx = 0;
		for(A5NoticeCell c : list){
			paint.setColor(c.color);
			canvas.drawText(c.text, x + tx, y, paint);
			// Estimates each cell's width as one fontSize per character plus a one-character gap,
			// so "Hello" at 32 px takes 5*32+32 = 192 px.
			tx += c.text.length()*fontSize + fontSize;
		}
		// True once the right end of the last cell passes x=0; clearing the list makes later
		// frames return early, so out is not started again.
		if(x + tx <= 0){
			list.clear();
			startAnimation(out);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// showNotice uses width as the start position; before the first measure it is 0, so text
		// would start at the left edge.
		width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Never consumes touches.
		return false;
	}

	@Override
	public void run() {
		long time = 0l;
		// A thread from an earlier showing ends once a newer one has started.
		while(mLoop && scroller == Thread.currentThread()){
            try {
				Thread.sleep(70);
				// The first tick only records the start time, so dt is 0 and x starts moving on
				// the next tick.
				if(time == 0){
					time = System.currentTimeMillis();
				}
				long dt = System.currentTimeMillis() - time;
				x -= xSpeed * dt * 0.001f;
				time = System.currentTimeMillis();
	            postInvalidate();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * If the banner is already showing, new cells join the current run and keep scrolling without
	 * x being reset.
	 */
	public void showNotice(ArrayList<A5NoticeCell> l){
		list.addAll(l);
		mLoop = true;
		this.setVisibility(View.VISIBLE);
		if(!isShow){
			x = width;
			
			in.reset();
			startAnimation(in);
		}
	}
}
