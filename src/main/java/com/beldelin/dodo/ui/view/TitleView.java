/*
 * Title bar view that inflates its own layout and background in the constructor and passes clicks
 * on its left and right buttons to one TitleButtonListener. The icon setters also make a hidden
 * button visible, and the title setters only change the text.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;

public class TitleView extends LinearLayout implements View.OnClickListener {

	private TitleButtonListener buttonListener;

	public TitleView(Context context) {
		// Passes null attributes on, so both constructors inflate the layout and set the
		// background.
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflates the title layout as children of this view, which is where the setters and
		// onFinishInflate find the buttons and the title.
		inflate(context, R.layout.title_view, this);
		setFocusable(true);
		setClickable(true);
		setBackgroundResource(R.drawable.title_bg);
	}

	@Override
	public void onClick(View v) {
		// Routes by view id. Clicks on any other id, or with no listener set, are ignored.
		int id = v.getId();

		if (id == R.id.title_left_btn) {
			if (buttonListener != null) {
				buttonListener.onLeftButtonClick(v);
			}
		} else if (id == R.id.title_right_btn) {
			if (buttonListener != null) {
				buttonListener.onRightButtonClick(v);
			}
		}
	}

	/**
	 * The framework calls this when the view is inflated from a layout file. The buttons get this
	 * view as their click listener only here, so a TitleView built in code gets no click
	 * forwarding.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View left = findViewById(R.id.title_left_btn);
		if (left != null) {
			left.setOnClickListener(this);
		}

		View right = findViewById(R.id.title_right_btn);
		if (right != null) {
			right.setOnClickListener(this);
		}
	}

	/**
	 * 设置左边按钮的图标
	 * 
	 * @param resId
	 */
	public void setLeftIcon(int resId) {
		// Looks up the drawable and hands it to the Drawable overload.
		setLeftIcon(getContext().getResources().getDrawable(resId));
	}

	/**
	 * 设置左边按钮的图标
	 * 
	 * @param drawable
	 */
	public void setLeftIcon(Drawable drawable) {
		View left = findViewById(R.id.title_left_btn);
		if (left != null) {
			// Setting an icon also makes the left button visible, even when the drawable is null.
			if(left.getVisibility() != VISIBLE){
				left.setVisibility(VISIBLE);
			}
			ImageView img = (ImageView) left.findViewById(R.id.title_left_img);
			if (img != null) {
				img.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * 设置右边按钮的图标
	 * 
	 * @param resId
	 */
	public void setRightIcon(int resId) {
		setRightIcon(getContext().getResources().getDrawable(resId));
	}

	/**
	 * 设置右边按钮的图标
	 * 
	 * @param drawable
	 */
	public void setRightIcon(Drawable drawable) {
		View right = findViewById(R.id.title_right_btn);
		if (right != null) {
			if(right.getVisibility() != VISIBLE){
				right.setVisibility(VISIBLE);
			}
			ImageView img = (ImageView) right.findViewById(R.id.title_right_img);
			if (img != null) {
				img.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param resId
	 */
	public void setTitle(int resId) {
		TextView view = (TextView) findViewById(R.id.title_txt);
		if (view != null) {
			// Unlike the icon setters, the title setters leave visibility as it is.
			view.setText(resId);
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		TextView view = (TextView) findViewById(R.id.title_txt);
		if (view != null) {
			view.setText(title);
		}
	}

	/**
	 * 设置按钮监听事件
	 * 
	 * @param l
	 */
	public void setTitleButtonClickListener(TitleButtonListener l) {
		// Replaces any earlier listener; null stops the forwarding.
		buttonListener = l;
	}

}
