package com.beldelin.dodo.stats;

import java.io.Serializable;

/**
 * A count with the memory it released. It is serializable, so both fields travel together.
 */
public class Sample implements Serializable {

    private int count;
    private long memory;

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setMemory(long memory) {
        this.memory = memory;
    }
    public long getMemory() {
        return memory;
    }

}
