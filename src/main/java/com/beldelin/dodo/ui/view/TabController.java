/*
 * Horizontal tab strip whose direct children act as tabs. After inflation each child carries its
 * index as a tag, and all of them share one click listener. Selecting a tab, either through
 * setSelectedIndex or by a tap, unselects the previous child, selects the new one, can recolour
 * the text, and then tells the OnTabChangeListener the new and the prior index. The enabled field
 * starts false, so with an edit-mode listener set, taps are diverted until setEnabled(true) is
 * called.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.dodo.AppState;
import com.beldelin.dodo.ui.AdvancedSettingActivity;

/**
 * 实现tab的选择控制等功能
 *
 */
public class TabController extends LinearLayout {

    /**
     * -1 means no tab is selected. getChildAt(-1) returns null, so the first selection has no
     * previous tab to clear.
     */
    int selectedIndex = -1;

    /**
     * Both colours are the same opaque white, so with these values recolouring shows no difference
     * between selected and unselected tabs.
     */
    int selectedTextColor = 0xFFFFFFFF;
    int unselectedTextColor = 0xFFFFFFFF;

    OnTabChangeListener onTabChangeListener;

    /**
     * When true, the tabs are cast to TextView on every selection change, so every tab must then
     * be a TextView.
     */
    boolean displaySelectedTextColor = false;

    private AdvancedSettingActivity activity;

    OnEditModeClickListener onEditModeClickListener;
    /**
     * Only the tap handler reads this field; setSelectedIndex ignores it.
     */
    boolean enabled;

    public TabController(Context context) {
        super(context);
        // The cast throws unless the context is an AdvancedSettingActivity.
        this.activity =(AdvancedSettingActivity)context;
        setOrientation(HORIZONTAL);
    }

    public TabController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Counts only children whose visibility is exactly VISIBLE, so INVISIBLE and GONE tabs are
     * both left out.
     */
    protected int getVisibleChildCount() {
        int visible_child_count = 0;

        int childrencount = getChildCount();
        for (int i = 0; i < childrencount; i++) {
            View v = getChildAt(i);
            int visibility = v.getVisibility();

            if (visibility == VISIBLE) {
                visible_child_count++;
            }
        }

        return visible_child_count;
    }

    /**
     * onFinishInflate sets this to false if any child is not a TextView.
     */
    private boolean allChildrenTextViews = true;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int childrencount = getChildCount();
        for (int i = 0; i < childrencount; i++) {
            View v = getChildAt(i);
            if (!(v instanceof TextView)) {
                allChildrenTextViews = false;
            }

            // The tag holds the child's position so the shared listener can tell which tab was
            // tapped. Children added after inflation get no tag or listener from this code.
            v.setTag(Integer.valueOf(i));
            v.setOnClickListener(tabClickListener);
        }
    }

    public void setDisplaySelectedTextColor(boolean displaySelectedTextColor) {
        this.displaySelectedTextColor = displaySelectedTextColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View v = getChildAt(i);
            if (v != null) {
                // Children stay enabled even when the strip is disabled. A disabled view does not
                // fire clicks, so this keeps taps reaching tabClickListener, which routes them by
                // the enabled field.
                v.setEnabled(true);
            }
        }
        super.setEnabled(enabled);
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    public void setOnToEditModeClickListener(OnEditModeClickListener listener){
        this.onEditModeClickListener = listener;
    }

    /**
     * Ignores the enabled field and does not check the index. Selecting the same index again still
     * calls the listener, with equal new and prior values. An out-of-range index is stored and
     * reported even though no child gets selected.
     */
    public void setSelectedIndex(int selectedIndex) {
        int prevselectedindex = this.selectedIndex;

        this.selectedIndex = selectedIndex;
        View prevselectedcontrol = getChildAt(prevselectedindex);
        if (prevselectedcontrol != null) {
            prevselectedcontrol.setSelected(false);
            if (displaySelectedTextColor) {
                TextView v = (TextView) prevselectedcontrol;
                v.setTextColor(unselectedTextColor);
            }
        }

        View selectedcontrol = getChildAt(selectedIndex);
        if (selectedcontrol != null) {
            selectedcontrol.setSelected(true);
            if (displaySelectedTextColor) {
                TextView v = ((TextView) selectedcontrol);
                v.setTextColor(selectedTextColor);
            }
        }

        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(selectedIndex, prevselectedindex);
        }
    }

    /**
     * A tap goes to the edit-mode listener when disabled, a listener is set and
     * AppState.editedModeType is not 4. Otherwise it does what setSelectedIndex does for the tapped
     * index.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the position stored as the tag in onFinishInflate.
            int index = ((Integer) v.getTag()).intValue();
            int prevselectedindex = selectedIndex;

            //禁用时交给编辑模式监听器处理
            if(!enabled && onEditModeClickListener!=null && AppState.editedModeType != 4){
                onEditModeClickListener.onEditModeClick();
            } else {
                View prevselectedcontrol = getChildAt(prevselectedindex);
                if (prevselectedcontrol != null) {
                    if (displaySelectedTextColor) {
                        TextView textView = (TextView) prevselectedcontrol;
                        textView.setTextColor(unselectedTextColor);
                    }
                    prevselectedcontrol.setSelected(false);
                }

                View selectedcontrol = getChildAt(index);
                if (selectedcontrol != null) {
                    if (displaySelectedTextColor) {
                        TextView textView = ((TextView) selectedcontrol);
                        textView.setTextColor(selectedTextColor);
                    }

                    selectedcontrol.setSelected(true);
                }

                // Updated after the views change but before the listener runs, so a listener that
                // calls getSelectedIndex already sees the tapped tab.
                selectedIndex = index;

                if (onTabChangeListener != null) {
                    onTabChangeListener.onTabChanged(index, prevselectedindex);
                }
            }
    }
    };
}
