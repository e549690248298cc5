/*
 * Holds one tab's tag, fragment class, arguments, a fragment slot the constructor leaves null, and
 * its position; instances sort by position.
 */
package com.beldelin.dodo.ui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class TabInfo implements Comparable{
	/**
	 * Tag 标记
	 */
    final String tag;
    
    /**
     * 展示内容
     */
    final Class clazz;
    
    /**
     * 参数
     */
    final Bundle args;
    
    /**
     * 实例
     */
    Fragment fragment;
    /**
     * 地位
     */
    private final int position;
    

    TabInfo(String _tag, Class _clazz, Bundle _args, int _position) {
        tag = _tag;
        clazz = _clazz;
        args = _args;
        this.position = _position;
    }

    /**
     * Returns the difference in position: 2 compared with 5 gives -3, so lower positions sort
     * first.
     */
    public int comparePosition(TabInfo compareObj){
        return position - compareObj.position;
    }
	@Override
	public int compareTo(Object another) {
		// Comparing with anything that is not a TabInfo throws ClassCastException.
		return comparePosition((TabInfo)another);
	}
}
