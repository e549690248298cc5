package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.resource.StyleableRes;

/**
 * use a frame drawable and a fillColor to draw a battery-alike view,
 * the fill height inside the frame follows the progress.
 * frameDrawable should be configured in xml.
 */
public class BatteryView extends View {

	private Paint fillPaint;
	private Drawable frame;
	private DrawFilter drawFilter;
	private Rect padding = new Rect();
	/**
	 * Progress in integer, range from 0 to 100
	 */
	private int progress;
	
	private int fillColor;
	
	public BatteryView(Context context) {
		this(context, null);
	}
	
	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removes anti-aliasing; it is set after the fill rect, so only the frame is drawn under
		// it.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
		progress = 50;
		
		TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableRes.BatteryView);
		fillColor = array.getColor(StyleableRes.BatteryView_battery_color,
				0xff7bc23b);
		frame = array.getDrawable(StyleableRes.BatteryView_battery_frame);
		array.recycle();
		
		// The frame is required, as attribute index 0.
		if (frame == null)
			throw new IllegalArgumentException("BatteryView not configure frame drawable!");
		
		// The fill is inset by the frame's padding.
		frame.getPadding(padding);
		
		fillPaint = new Paint();
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int vWidth = getWidth() - padding.left - padding.right;
		int vHeight = getHeight() - padding.top - padding.bottom;
		
		// Empty part above the fill, rounded, e.g. progress 30, height 200: 70*200*0.01+0.5 =
		// 140.5, so 140; the fill is the bottom 60 px. Progress outside 0 to 100 pushes the fill
		// past the padded area.
		int scrollHeight = (int)((100-progress) * vHeight * 0.01f + 0.5f);
		int left = padding.left;
		int right = left + vWidth;
		int top = padding.top + scrollHeight;
		int bottom = padding.top + vHeight;
		// Fill is drawn first so the frame covers its edges.
		canvas.drawRect(left, top, right, bottom, fillPaint);
		
		canvas.setDrawFilter(drawFilter);
		
		
		frame.setBounds( 0, 0, getWidth(), getHeight());
		frame.draw(canvas);
	}
	
	/**
	 * configure the battery frame
	 * @param frame 
	 */
	public void setBatteryFrame(Drawable frame) {
		this.frame = frame;
	}
	/**
	 * set the progess
	 * @param progress value range from 0 to 100
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
}
