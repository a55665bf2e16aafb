/*
 * An ImageView that draws lyrics centred. The current line is drawn in larger yellow serif text at
 * the vertical middle, with earlier lines stacked upward and later lines downward in smaller gray
 * text, ROW_HEIGHT pixels apart, until an edge or the end of the list. Lyrics load from a file or
 * a string through LrcParser. setTime passes the play time to LrcInfo, whose listener redraws the
 * view only when the current line changes. With no lyrics loaded, it draws a message instead.
 */
package com.dorredex.androidapp.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorredex.androidapp.R;

import java.io.File;

public class LrcView extends ImageView {
	private final int ROW_HEIGHT = 34;
	private LrcInfo lrcInfo;
	private Paint CurrentPaint;
	private Paint NotCurrentPaint;
	private LrcParser lrcParser;

	public LrcView(Context context) {
		super(context);
		init();
	}
	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		lrcParser = new LrcParser();
		CurrentPaint = new Paint();
		CurrentPaint.setAntiAlias(true);
		CurrentPaint.setTextAlign(Paint.Align.CENTER);

		NotCurrentPaint = new Paint();
		NotCurrentPaint.setAntiAlias(true);
		NotCurrentPaint.setTextAlign(Paint.Align.CENTER);

		CurrentPaint.setColor(Color.argb(255, 251, 248, 29));
		NotCurrentPaint.setColor(getResources().getColor(R.color.playlist_text_gray));
		// Paint text sizes are in raw pixels, not scaled for screen density.
		CurrentPaint.setTextSize(24);
		CurrentPaint.setTypeface(Typeface.SERIF);
		NotCurrentPaint.setTextSize(18);
		NotCurrentPaint.setTypeface(Typeface.DEFAULT);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		if (lrcInfo == null) {
			canvas.drawText("未找到歌词文件", centerX, centerY, CurrentPaint);
		} else {
			// draw current lrc
			canvas.drawText(lrcInfo.getLrc(0) == null ? "" : lrcInfo.getLrc(0), centerX, centerY, CurrentPaint);

			// draw upper area lines
			int startPointY = centerY - ROW_HEIGHT;
			int ordinal = -1;
			String lrc = lrcInfo.getLrc(ordinal);

			// Example: a height of 200 gives centerY 100, so earlier lines go at 66 and 32, and -2
			// ends the loop after two lines.
			while (startPointY >= 0 && lrc != null) {
				canvas.drawText(lrc, centerX, startPointY, NotCurrentPaint);
				startPointY -= ROW_HEIGHT;
				ordinal--;
				lrc = lrcInfo.getLrc(ordinal);
			}
			// draw low area line
			startPointY = centerY + ROW_HEIGHT;
			ordinal = 1;
			lrc = lrcInfo.getLrc(ordinal);

			// With a height of 200, later lines go at 134 and 168, and 202 exceeds the height and
			// ends the loop.
			while (startPointY <= getHeight() && lrc != null) {
				canvas.drawText(lrc, centerX, startPointY, NotCurrentPaint);
				startPointY += ROW_HEIGHT;
				ordinal++;
				lrc = lrcInfo.getLrc(ordinal);
			}
		}

	}

	LrcInfo.OnLrcInfoListener onLrcInfoListener = new LrcInfo.OnLrcInfoListener() {
		@Override
		public void onShowLrcIndexChanged() {
			invalidate();
		}
	};

	/**
	 * This returns true whenever the file exists and parsing does not throw, even if the result
	 * has no lines.
	 */
	public boolean setLrc(File lrc){
		boolean succ = false;
		if(lrc!=null && lrc.exists()){
			succ = true;
			// The old lyrics are cleared first, so a failed parse leaves lrcInfo null and onDraw
			// shows the message.
			lrcInfo = null;
			try {
				lrcInfo = lrcParser.parser(lrc);
				lrcInfo.setOnLrcInfoListener(onLrcInfoListener);
			} catch (Exception e) {
				e.printStackTrace();
				succ = false;
			}
		}
		return succ;
	}
	public boolean setLrc(String lrc){
		boolean succ = false;
		if(lrc!=null){
			succ = true;
			lrcInfo = null;
			try {
				lrcInfo = lrcParser.parser(lrc);
				lrcInfo.setOnLrcInfoListener(onLrcInfoListener);
			} catch (Exception e) {
				e.printStackTrace();
				succ = false;
			}
			// Parsing from a string also needs at least one line to count as success.
			if(succ && lrcInfo!=null && lrcInfo.getInfos()!=null && !lrcInfo.getInfos().isEmpty()){
				succ = true;
			}else{
				succ = false;
			}
		}
		return succ;
	}

	public void setTime(long playTime) {
		// With no lyrics loaded, play times are ignored.
		if(lrcInfo!=null){
			lrcInfo.setTime(playTime);
		}
	}
}
