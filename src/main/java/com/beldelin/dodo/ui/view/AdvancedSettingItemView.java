/*
 * A settings row that expands and collapses, with a title, an arrow and a check box. Clicking the
 * row flips its expanded state. That swaps the arrow icon, and the background too when both
 * backgrounds are set. It also shows or hides a separately supplied detail view and tells the
 * toggle listener. Check changes go to the check listener only while the row is editable.
 * Otherwise the change is undone and the edit-mode listener is told instead.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.resource.StyleableRes;
import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.DisplayUtils;

public class AdvancedSettingItemView extends RelativeLayout {

	private TextView titleView;

	private ImageView arrowView;

	private CheckBox checkBox;

	private Drawable expandedIcon;

	private Drawable collapsedIcon;

	private Drawable expandedBackground;

	private Drawable collapsedBackground;

	/**
	 * Stays true unless both the open and close backgrounds come from attributes, and then the
	 * background is never swapped.
	 */
	private boolean plainBackground = true;

	private View tagView;

	/**
	 * Guards against re-entry: if the toggle listener toggles this row again, the nested toggle
	 * updates the views but does not notify a second time.
	 */
	private boolean toggling = false;

	private boolean expanded = false;

	ItemCheckListener checkedChangeListener;

	boolean editable = true;

	private ItemToggleListener toggleListener;

	OnEditModeClickListener editModeListener;

	private Context context;

	private final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// While not editable, the box is set back to its previous state, so a tap never
			// changes it. The tap is reported as an edit-mode click instead.
			if (!editable) {
				buttonView.setChecked(!isChecked);
				if (editModeListener != null) {
					editModeListener.onEditModeClick();
				}
				return;
			}
			if (checkedChangeListener != null) {
				checkedChangeListener.onItemChecked(AdvancedSettingItemView.this, isChecked);
			}
		}

	};

	ScrollView scrollView;

	public AdvancedSettingItemView(Context context) {
		this(context, null);
	}

	public AdvancedSettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The child views must be inflated before the attribute values below are applied to them.
		bindViews();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				StyleableRes.AdvancedSettingItemView);

		String title = ta.getString(StyleableRes.AdvancedSettingItemView_advancedTitle);
		ta.getBoolean(StyleableRes.AdvancedSettingItemView_advancedChecked, false);
		expanded = ta.getBoolean(StyleableRes.AdvancedSettingItemView_opened, false);
		editable = ta.getBoolean(StyleableRes.AdvancedSettingItemView_editable, true);
		collapsedIcon = ta.getDrawable(StyleableRes.AdvancedSettingItemView_closeArrow);
		expandedIcon = ta.getDrawable(StyleableRes.AdvancedSettingItemView_openArrow);
		expandedBackground = ta.getDrawable(StyleableRes.AdvancedSettingItemView_openBg);
		collapsedBackground = ta.getDrawable(StyleableRes.AdvancedSettingItemView_closeBg);
		ta.recycle();

		if (title != null) {
			titleView.setText(title);
		}

		// The box always starts checked here. No listener is attached yet, so this fires no
		// callback.
		checkBox.setChecked(true);
		checkBox.setEnabled(editable);

		// Background swapping is turned on only when both drawables are present. If only one is
		// given, the row keeps its own background.
		if (expandedBackground != null && collapsedBackground != null) {
			plainBackground = false;
		}

		if (expanded) {
			arrowView.setImageDrawable(expandedIcon);
			if (!plainBackground)
				setBackgroundDrawable(expandedBackground);
		} else {
			arrowView.setImageDrawable(collapsedIcon);
			if (!plainBackground)
				setBackgroundDrawable(collapsedBackground);
		}
	}

	private void bindViews() {
		View.inflate(getContext(), R.layout.advanced_setting_item, this);
		titleView = (TextView) findViewById(R.id.item_title);
		arrowView = (ImageView) findViewById(R.id.list_arrow);
		checkBox = (CheckBox) findViewById(R.id.item_check);
	}

	private void toggle() {
		expanded = !expanded;
		if (expanded) {
			expand();
		} else {
			collapse();
		}
		// The views are updated before the listener is called, so the listener sees the new
		// expanded state.
		if (!toggling) {
			toggling = true;
			if (toggleListener != null) {
				toggleListener.onItemToggled(this, expanded);
			}
			toggling = false;
		}
	}

	private void expand() {
		if (tagView != null)
			tagView.setVisibility(View.VISIBLE);
		arrowView.setImageDrawable(expandedIcon);
		if (!plainBackground)
			setBackgroundDrawable(expandedBackground);
		/**
		 * See setScrollView(ScrollView)
		 */
		if (scrollView != null) {
			// Scrolls 300 pixels below the scroll view's current position. For example, a scrollY
			// of 120 leads to smoothScrollTo(0, 420).
			DisplayUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, scrollView.getScrollY() + 300);
				}
			});
		}
	}

	private void collapse() {
		if (tagView != null)
			tagView.setVisibility(View.GONE);
		arrowView.setImageDrawable(collapsedIcon);
		if (!plainBackground)
			setBackgroundDrawable(collapsedBackground);
	}

	@Override
	public boolean performClick() {
		// The toggle runs before super.performClick, so any click listener already sees the new
		// state.
		toggle();
		return super.performClick();
	}

	public void setChecked(boolean checked) {
		// The listener is attached after the value is set, so the first setChecked call does not
		// report a change.
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(checkChangeListener);
	}

	public void setCheckedChangeListener(ItemCheckListener listener) {
		this.checkedChangeListener = listener;
	}

	public void setEditable(boolean editable) {
		// This only changes how the listener reacts. The enabled state given to the box in the
		// constructor is left as it was.
		this.editable = editable;
	}

	public void setOnToEditModeClickListener(OnEditModeClickListener editModeListener) {
		this.editModeListener = editModeListener;
	}

	/**
	 * The ScrollView is scrolled down by 300 pixels when this item expands.
	 * 
	 * @param scrollView
	 */
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	/**
	 * Set the sub view which contains details for this list item, or 'tag'.
	 * 
	 * @param tag
	 */
	public void setTagView(View tag) {
		// Applying the current state at once shows or hides a detail view attached late. When
		// expanded and a scroll view is set, this also scrolls it.
		this.tagView = tag;
		// Call expand/collapse to update the logic
		if (expanded) {
			expand();
		} else {
			collapse();
		}
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * set listener to listen the item toggle event : when item folded ,item expand
	 */
	public void setToggleListener(ItemToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}
}
