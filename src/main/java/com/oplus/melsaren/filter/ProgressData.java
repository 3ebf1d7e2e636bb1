package com.oplus.melsaren.filter;

/**
 * Class to hold progress value of count.
 */
public class ProgressData {
    private int mCompletedCount;
    private int mMaxCount;

    /**
     * Progress data constructor.
     *
     * @param completedCount number of completed operations
     * @param maxCount       number of maximum operations
     */
    public ProgressData(int completedCount, int maxCount) {
        // The constructor goes through the setters, so any rule later added to a setter also
        // applies at construction.
        setCompletedCount(completedCount);
        setMaxCount(maxCount);
    }

    public int getCompletedCount() {
        return mCompletedCount;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public void setCompletedCount(int completedCount) {
        mCompletedCount = completedCount;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }
}
