package com.beldelin.dodo.stats;

import java.io.Serializable;

/**
 * A count taken at a time. It is serializable, so both fields travel together.
 */
public class Sample implements Serializable {

    private int count;
    private long time;

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public long getTime() {
        return time;
    }

}
