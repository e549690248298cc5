/*
 * Plays a short animation over a launcher shortcut and then starts ProcessKillTask. onCreate reads
 * the intent's source bounds and finishes at once if there are none. Otherwise it places an
 * invisible animation view beside the tapped icon. After the window is attached, a message delayed
 * by 500 ms shows the view and runs the scale animation, and the end of that animation starts the
 * task. onResume logs a widget event, and a Flurry session runs from onStart to onStop.
 */
package com.beldelin.dodo.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.flurry.android.FlurryAgent;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.ui.view.AutoScaleXView;
import com.beldelin.log.Logger;

public class ShortCutActivity extends Activity{

	AutoScaleXView backView;
	ImageView rotateView;
	TextView textView;
	
	private RelativeLayout contentLayout;
	
	private Rect sourceBounds;
	
	RelativeLayout animView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Source bounds are the on-screen rectangle of whatever launched the intent; without them
		// the animation cannot be positioned, so the activity closes before any layout is set.
		sourceBounds = getIntent().getSourceBounds();
		if (sourceBounds == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_animation);
		LayoutInflater inflater = getLayoutInflater();
		contentLayout = (RelativeLayout)findViewById(R.id.anim_content);
		animView = (RelativeLayout) inflater.inflate(R.layout.animation_shotcut, null);
		backView = (AutoScaleXView) animView.findViewById(R.id.clean_back);
		rotateView = (ImageView) animView.findViewById(R.id.clean_rotate);
		textView = (TextView)animView.findViewById(R.id.text);
		textView.setVisibility(View.GONE);
		// Stays hidden until the handler's message 1 makes it visible, so nothing shows before the
		// delayed animation.
		animView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams animViewParams;
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Rect rect = new Rect(); 
		Window window = getWindow();  
		View view = window.getDecorView();
		// rect.top is the top of the visible window frame, and it is added to the vertical offset
		// below.
		view.getWindowVisibleDisplayFrame(rect);
		int top = rect.top;
		Logger.debugFormat("ShortCutActivity", "frame top:%d bottom:%d left:%d right:%d", rect.top,rect.bottom,rect.left,rect.right);
		animViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The view starts a quarter of the icon's height above the icon's top, shifted by the
		// frame top. With frame top 50 and bounds top 800 and bottom 960, the height is 160 and a
		// quarter is 40, so topMargin is 50 + 760 = 810.
		animViewParams.topMargin = top+(sourceBounds.top - (sourceBounds.bottom - sourceBounds.top)/4);
		Logger.debugFormat("ShortCutActivity", "frame tect top:%d bottom:%d left:%d right:%d", sourceBounds.top,sourceBounds.bottom,sourceBounds.left,sourceBounds.right);
		// Icons in the left half of the screen align the view by its left edge; others align it to
		// the right edge. For example, a screen width of 1080 and a bounds right of 960 give
		// rightMargin 120.
		if (sourceBounds.left < screenWidth/2) {
			animViewParams.leftMargin = sourceBounds.left;
		}else {
			animViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			animViewParams.rightMargin = screenWidth-sourceBounds.right;
		}
		contentLayout.addView(animView, animViewParams);
		
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Waits 500 ms after the window is attached before showing and animating the view.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLogger.logEventWithParam(true, "toggle_widget", "type", "shortcut");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}



	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Message 1 shows and animates the view; message 0 finishes the activity with the system
		// fade.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				animView.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale_anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Starts ProcessKillTask with this activity, and only after the scale
						// animation has ended.
						new ProcessKillTask(ShortCutActivity.this).execute();
					}
				});
				animView.startAnimation(anim);
				break;
			case 0:
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			default:
				break;
			}
		};
	};
}
