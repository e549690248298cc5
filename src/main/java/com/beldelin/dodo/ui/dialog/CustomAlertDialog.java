/*
 * Builds an alert dialog from its own layout: an optional title row with left and right icon
 * buttons, a text or custom content area, up to three text buttons and an optional check row.
 * Setters only store values. onCreate inflates the layout, and initViews pushes the stored values
 * into the views once, so the dialog must be configured before it is first shown. Every click goes
 * through onClick, which routes it by view id to the matching listener with a fixed which-code.
 */
package com.beldelin.dodo.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.flurry.android.FlurryAgent;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.util.AppContext;

public class CustomAlertDialog extends AlertDialog implements View.OnClickListener,
    TitleButtonListener {
  private CharSequence leftText;
  private CharSequence midText;
  private CharSequence rightText;

  private Button rightButton;
  private Button leftButton;
  private Button midButton;
  private CharSequence titleText;
  private CharSequence messageText;
  private TextView messageView;
  private View customView;
  private TextView titleView;
  private View customTitleView;

  private OnClickListener rightListener;
  private OnClickListener midListener;
  private OnClickListener leftListener;
  private OnClickListener checkListener;

  private FrameLayout customPanel;
  private LinearLayout contentPanel;
  private LinearLayout titleTemplate;
  private LinearLayout checkBoxLayout;

  private ImageView checkBoxIcon;
  private ImageView leftIconView;
  private ImageView rightIconView;

  private Drawable leftIconDrawable;
  private Drawable rightIconDrawable;
  private TitleButtonListener buttonListener;

  /**
   * Read only in initViews, so changing it after the dialog is created neither shows nor hides the
   * check row.
   */
  private boolean checkBoxVisible = false;

  /**
   * Switched between 0 and 1 by clicks on the check row, and reset to 0 whenever the views are
   * initialised.
   */
  private int checkState;

  public CustomAlertDialog(Context context) {
    super(context);
  }

  private void initViews() {
    titleTemplate = (LinearLayout) findViewById(R.id.title_template);
    titleView     = (TextView)     findViewById(R.id.alert_title);
    leftIconView  = (ImageView)    findViewById(R.id.left_icon);
    rightIconView = (ImageView)    findViewById(R.id.right_icon);
    contentPanel  = (LinearLayout) findViewById(R.id.content_panel);
    messageView   = (TextView)     findViewById(R.id.message);
    customPanel   = (FrameLayout)  findViewById(R.id.custom_panel);
    leftButton    = (Button)       findViewById(R.id.left_btn);
    midButton     = (Button)       findViewById(R.id.mid_btn);
    rightButton   = (Button)       findViewById(R.id.right_btn);
    checkBoxLayout= (LinearLayout) findViewById(R.id.check_box_layout);
    checkBoxIcon  = (ImageView)    findViewById(R.id.check_box_iv);
    checkState    = 0;

    if (checkBoxVisible) {
        checkBoxLayout.setVisibility(View.VISIBLE);
    } else {
        checkBoxLayout.setVisibility(View.GONE);
    }

    leftButton.setOnClickListener(this);
    midButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    checkBoxLayout.setOnClickListener(this);

    findViewById(R.id.left_title_btn).setOnClickListener(this);
    findViewById(R.id.right_title_btn).setOnClickListener(this);

    // Each update hides the parts that have nothing to show, so a dialog with only a message and
    // one button has no empty title row and no blank buttons.
    updateTitle();
    updateContent();
    updateButtons();
  }

  /**
   * A null or empty text hides the button entirely, so it takes no space and gets no clicks. Any
   * non-empty text shows it.
   */
  private void setButtonText(Button button, CharSequence text) {
    if (TextUtils.isEmpty(text)) {
      button.setVisibility(View.GONE);
    } else {
      button.setVisibility(View.VISIBLE);
    }
    button.setText(text);
  }

  /**
   * With no custom title view, the built-in title row is hidden when the title text is empty, and
   * each icon button appears only when its drawable is set. A custom title view replaces every
   * child of the title row, including the built-in icon buttons.
   */
  private void updateTitle() {
    if (customTitleView == null) {
      if (TextUtils.isEmpty(titleText)) {
        titleTemplate.setVisibility(View.GONE);
      } else {
        titleTemplate.setVisibility(View.VISIBLE);
      }
      titleView.setText(titleText);
      if (leftIconDrawable != null) {
        findViewById(R.id.left_title_btn).setVisibility(View.VISIBLE);
        leftIconView.setImageDrawable(leftIconDrawable);
      } else {
        findViewById(R.id.left_title_btn).setVisibility(View.GONE);
      }
      if (rightIconDrawable != null) {
        findViewById(R.id.right_title_btn).setVisibility(View.VISIBLE);
        rightIconView.setImageDrawable(rightIconDrawable);
      } else {
        findViewById(R.id.right_title_btn).setVisibility(View.GONE);
      }
    } else {
      titleTemplate.removeAllViews();
      titleTemplate.addView(customTitleView);
    }
  }

  /**
   * Exactly one of the custom panel and the text panel is visible. The message is parsed as HTML
   * and the parsed result is stored back. A null message becomes empty.
   */
  private void updateContent() {
    if (customView == null) {
      customPanel.setVisibility(View.GONE);
      contentPanel.setVisibility(View.VISIBLE);
      customPanel.removeAllViews();
      messageText = Html.fromHtml(messageText == null ? "" : String.valueOf(messageText));
      messageView.setText(messageText);
    } else {
      customPanel.setVisibility(View.VISIBLE);
      contentPanel.setVisibility(View.GONE);
      customPanel.removeAllViews();
      customPanel.addView(customView);
    }
  }

  private void updateButtons() {
      setButtonText(rightButton, rightText);
      setButtonText(leftButton, leftText);
      setButtonText(midButton, midText);
  }

  public void setMessageResource(int resourceId) {
    setMessage(getContext().getText(resourceId));
  }

  public void setRightButton(int textId, OnClickListener listener) {
    setRightButton(getContext().getText(textId), listener);
  }
  
  public void setCheckListener(OnClickListener listener) {
    this.checkListener = listener;
  }

  public void setRightButton(CharSequence text, OnClickListener listener) {
    this.rightText = text;
    this.rightListener = listener;
  }
  
  public void setCheckBoxVisible(boolean visible) {
      checkBoxVisible = visible;
  }

  public void setLeftIcon(int resId) {
    leftIconDrawable = getContext().getResources().getDrawable(resId);
  }

  public void setTitleButtonClickListener(TitleButtonListener listener) {
    this.buttonListener = listener;
  }

  public void setLeftButton(int textId, OnClickListener listener) {
    setLeftButton(getContext().getText(textId), listener);
  }

  public void setLeftButton(CharSequence text, OnClickListener listener) {
    this.leftText = text;
    this.leftListener = listener;
  }

  /**
   * Listeners get these which-codes: right button 1, left button 2, middle button 3. The check row
   * passes its new state, 1 for checked and 0 for unchecked. The title buttons pass their icon
   * views to the title listener instead. A click does nothing when its listener is null; for the
   * check row, that also leaves the state and icon unchanged.
   */
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.left_title_btn:
      if (buttonListener != null) {
        buttonListener.onLeftButtonClick(leftIconView);
      }
      break;
    case R.id.right_title_btn:
      if (buttonListener != null) {
        buttonListener.onRightButtonClick(rightIconView);
      }
      break;
    case R.id.check_box_layout:
        if (checkListener != null) { 
            // The state flips before the listener is called, so the listener sees the state after
            // this click: the first click gives 1, the second gives 0.
            if (checkState == 0) {
                checkState = 1;
                checkBoxIcon.setBackgroundResource(R.drawable.item_checked);
            } else {
                checkState = 0;
                checkBoxIcon.setBackgroundResource(R.drawable.item_unchecked);
            }
            checkListener.onClick(this, checkState);
        }
        break;
    case R.id.left_btn:
      if (leftListener != null) {
        leftListener.onClick(this, 2);
      }
      break;
    case R.id.mid_btn:
        if (midListener != null) {
          midListener.onClick(this, 3);
        }
        break;
    case R.id.right_btn:
      if (rightListener != null) {
        rightListener.onClick(this, 1);
      }
      break;
    }
  }

  /**
   * The layout must be set before initViews, because every lookup there reads from it.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_alert_dialog);
    initViews();
  }

  /**
   * Lets this dialog act as a title button listener itself by forwarding to the listener set with
   * setTitleButtonClickListener. Nothing happens if none is set.
   */
  public void onLeftButtonClick(View v) {
    if (buttonListener != null) {
      buttonListener.onLeftButtonClick(v);
    }
  }

  public void onRightButtonClick(View v) {
    if (buttonListener != null) {
      buttonListener.onRightButtonClick(v);
    }
  }

  /**
   * An analytics session stays open while the dialog is started, and onStop ends it.
   */
  protected void onStart() {
    super.onStart();
    FlurryAgent.onStartSession(AppContext.getContext(), "YOUR_FLURRY_API_KEY");
  }

  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(AppContext.getContext());
  }

  /**
   * Only stored. It takes effect if set before the dialog is created, when it replaces the
   * built-in title content.
   */
  public void setCustomTitle(View customTitleView) {
    this.customTitleView = customTitleView;
  }

  public void setMessage(CharSequence message) {
    this.messageText = message;
  }

  public void setTitle(int textId) {
    setTitle(getContext().getText(textId));
  }

  public void setTitle(CharSequence title) {
    this.titleText = title;
  }
}
