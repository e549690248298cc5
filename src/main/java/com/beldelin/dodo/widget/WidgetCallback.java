/*
 * Callback for a widget host: list changes, refreshes, and index or page selection.
 */
package com.beldelin.dodo.widget;

import java.util.List;

public  interface WidgetCallback{
        void onItemsChanged(List widgetList);

        void onRefresh();

        void onIndexSelected(int index);

        void onPageSelected(int index);

    }
