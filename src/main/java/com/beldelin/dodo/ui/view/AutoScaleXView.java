package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 普通的ImageView只需要修改scaleXStep,scaleTo( ),scaleListener就可以了，其他的不用理睬。
 */
public class AutoScaleXView extends ImageView {

	public AutoScaleXView(Context context) {
		super(context);
	}

	public AutoScaleXView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoScaleXView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int currentWidth = 0;
	int targetWidth = 0;
	int scaleXStep = 20;
	/**
	 * Only grows: if targetWidth is not above the current width, onAction fires at once and
	 * nothing is resized.
	 */
	public void scaleTo(int targetWidth){
		currentWidth = getWidth();
		this.targetWidth = targetWidth;
		// Cancels the current listener, which may be one set just before this call.
		if(scaleListener!=null){
			scaleListener.onCancel();
		}
		// Each message adds one step and posts the next with no delay, so growth runs across
		// successive looper turns. A chain still running is dropped, so only one grows the view.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		invalidate();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (currentWidth < targetWidth) {
					// May overshoot by up to step minus 1, e.g. from 0 toward 50 with step 20: 20,
					// 40, 60.
					currentWidth = currentWidth + scaleXStep;
					ViewGroup.LayoutParams  param = getLayoutParams();
					param.width = currentWidth;
					setLayoutParams(param);
					sendEmptyMessage(0);
				} else {
					if(scaleListener!=null){
						scaleListener.onAction();
					}
				}
				break;
			}
		}
	};
	
	ActionCallback scaleListener;
	public void setScaleListener(ActionCallback scaleListener){
		this.scaleListener = scaleListener;
	}

	/**
	 * @param scaleXStep setScaleXStep in pixel
	 */
	public void setScaleXStep(int scaleXStep) {
		this.scaleXStep = scaleXStep;
	}
}
