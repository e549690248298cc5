package com.beldelin.dodo.widget;

/**
 * onStateReset is sent in place of onStateChanged while the state's updating flag is set.
 */
public  interface StateListener {
        void onStateChanged(BaseState baseState);

        void onStateReset();

    }
