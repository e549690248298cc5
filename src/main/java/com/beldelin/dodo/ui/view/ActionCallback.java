/*
 * Callback pair for going ahead with an action or cancelling it.
 */
package com.beldelin.dodo.ui.view;

public interface ActionCallback {
    public void onAction();
    public void onCancel();
}
